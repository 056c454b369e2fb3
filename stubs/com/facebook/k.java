// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook;

import android.content.Context;

/** SDK initialization, only recorded. */
public final class k {
    static Context initializedFor;

    public static void a(Context context) {
        initializedFor = context.getApplicationContext();
    }
}
