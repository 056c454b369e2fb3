// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.adview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.applovin.c.a;
import com.applovin.c.c;
import com.applovin.c.d;
import com.applovin.c.g;

/** Interstitial ad: loads, then shows a dialog standing for the ad. */
public final class e {
    private final com.applovin.c.n sdk;
    private final Activity activity;
    private d loadListener;
    private c displayListener;

    e(com.applovin.c.n sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    public void a(d listener) {
        loadListener = listener;
    }

    public void a(c listener) {
        displayListener = listener;
    }

    /** Loads and, on fill, shows the ad. */
    public void a() {
        sdk.a(g.c, null, new d() {
            @Override
            public void a(final a ad) {
                if (loadListener != null) {
                    loadListener.a(ad);
                }
                new AlertDialog.Builder(activity)
                        .setMessage("Interstitial ad (AppLovin stand-in)")
                        .setPositiveButton("Close", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (displayListener != null) {
                                    displayListener.a_(ad);
                                }
                            }
                        })
                        .show();
                if (displayListener != null) {
                    displayListener.b(ad);
                }
            }

            @Override
            public void a(int errorCode) {
                if (loadListener != null) {
                    loadListener.a(errorCode);
                }
            }
        });
    }
}
