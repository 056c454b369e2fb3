// Stand-in for the StartApp SDK (stubs/): only what the app calls, see README.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    /** The application the SDK was initialized for. */
    static Context initializedFor;

    public static void init(Context context, String appId, boolean returnAds) {
        initializedFor = context.getApplicationContext();
    }

    static boolean isInitialized(Context context) {
        return initializedFor != null && initializedFor == context.getApplicationContext();
    }
}
