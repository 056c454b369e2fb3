// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.a.b;

import android.app.Activity;

import com.applovin.c.e;

/** What showing a rewarded ad needs, run on the UI thread by ad. */
public final class ac {
    final com.applovin.c.n a;
    final l b;
    public Activity c;
    public Object d;
    public Object e;
    public Object f;
    public e g;

    public ac(com.applovin.c.n sdk, l controller) {
        a = sdk;
        b = controller;
    }
}
