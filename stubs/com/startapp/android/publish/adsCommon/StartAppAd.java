// Stand-in for the StartApp SDK (stubs/): only what the app calls, see README.
package com.startapp.android.publish.adsCommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/** An ad that loads once the SDK is initialized and while it has fill, shown as a dialog. */
public class StartAppAd extends Ad {
    /** Whether ads are to be had; only a test's own call turns it off. */
    public static boolean fill = true;

    public enum AdMode {
        REWARDED_VIDEO
    }

    private final Context context;
    private AdMode mode;
    private boolean loaded;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /** This stand-in never shows ads by itself. */
    public static void disableAutoInterstitial() {
    }

    /** This stand-in shows no splash ad. */
    public static void disableSplash() {
    }

    public void loadAd(AdEventListener listener) {
        loadAd(null, listener);
    }

    public void loadAd(AdMode adMode, AdEventListener listener) {
        mode = adMode;
        loaded = fill && StartAppSDK.isInitialized(context);
        if (loaded) {
            listener.onReceiveAd(this);
        } else {
            listener.onFailedToReceiveAd(this);
        }
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public boolean showAd() {
        return showAd(null);
    }

    /** Shows the loaded ad once; a rewarded video's "Watched" button completes the video. */
    public boolean showAd(final AdDisplayListener listener) {
        if (!loaded) {
            if (listener != null) {
                listener.adNotDisplayed(this);
            }
            return false;
        }
        loaded = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (mode == AdMode.REWARDED_VIDEO) {
            builder.setMessage("Rewarded video (StartApp stand-in)")
                    .setPositiveButton("Watched", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (videoListener != null) {
                                videoListener.onVideoCompleted();
                            }
                        }
                    });
        } else {
            builder.setMessage("Interstitial ad (StartApp stand-in)").setPositiveButton("Close", null);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
        builder.show();
        if (listener != null) {
            listener.adDisplayed(this);
        }
        return true;
    }
}
