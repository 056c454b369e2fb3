// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.a.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.applovin.c.a;
import com.applovin.c.d;
import com.applovin.c.e;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/** Rewarded ad controller: holds the preloaded ad and shows it. */
public final class l {
    public final com.applovin.c.n a;
    /** The SDK, which loads the ads. */
    public final com.applovin.c.n b;
    /** The preloaded ad, until it is shown. */
    public a c;
    public String d_3;
    public SoftReference<d> e;

    public l(com.applovin.c.n sdk) {
        a = sdk;
        b = sdk;
    }

    public boolean a() {
        return c != null;
    }

    /** Drops the preloaded ad. */
    public void b() {
        c = null;
    }

    /**
     * Opens a dialog standing for the video; the ad is used up. "Watched" validates the reward,
     * cancelling declines it. Playback, display and click listeners are not reported.
     */
    public void a(Activity activity, final e rewardListener, Object playbackListener, Object displayListener,
                  Object clickListener) {
        final a ad = c;
        b();
        new AlertDialog.Builder(activity)
                .setMessage("Rewarded video (AppLovin stand-in)")
                .setPositiveButton("Watched", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rewardListener.a(ad, new HashMap<String, String>());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        rewardListener.a();
                    }
                })
                .show();
    }
}
