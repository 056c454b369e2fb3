// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.adview;

import android.app.Activity;

/** Makes interstitial ads. */
public final class d {
    public static e a(com.applovin.c.n sdk, Activity activity) {
        return new e(sdk, activity);
    }
}
