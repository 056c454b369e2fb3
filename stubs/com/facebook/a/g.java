// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook.a;

import android.app.Application;

/** App events: activation is only recorded. */
public final class g {
    static Application activatedFor;

    public static void a(Application application) {
        activatedFor = application;
    }
}
