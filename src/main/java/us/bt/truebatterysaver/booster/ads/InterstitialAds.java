/*
 * Runs an interstitial ad waterfall. start resets the attempt count, and showNextAd then tries one
 * network at a time, moving on whenever a network fails to load or display. The chain ends when an
 * ad is shown and closed, when ads are switched off, or when maxAdAttempts attempts are used up;
 * every ending calls the caller's CompletionListener. A non-cancelable progress dialog covers the
 * wait and is dismissed once an ad appears or the chain gives up. The activity, listener and
 * attempt count are instance state, so one instance should drive only one chain at a time.
 */
package us.bt.truebatterysaver.booster.ads;

import android.app.Activity;
import android.app.ProgressDialog;

import com.applovin.adview.d;
import com.applovin.adview.e;
import com.applovin.c.n;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import us.bt.truebatterysaver.booster.App;

public final class InterstitialAds {

    private Activity activity;
    CompletionListener callback;
    ProgressDialog progressDialog;
    /**
     * Attempts made in the current chain, which is also the index into Config.interstitialNetworks
     * for the next attempt.
     */
    private int networkIndex = 0;

    public static void logNetworks() {
        Config.debugLog();
    }

    public interface CompletionListener {
        void onComplete();
    }

    public InterstitialAds(Activity activity) {
        this.activity = activity;
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setIndeterminate(true);
    }

    /**
     * Must run before showNextAd, because it sets the callback. Resetting the index lets a reused
     * instance start again from the first network.
     */
    public final void start(Activity activity, CompletionListener completionListener) {
        this.callback = completionListener;
        this.activity = activity;
        this.networkIndex = 0;
        showNextAd();
    }

    final void showNextAd() {
        // Pro users return here before the progress dialog is shown, so they never see it.
        if (App.isPro(this.activity)) {
            App.log("App is PRO");
            this.callback.onComplete();
            return;
        }
        this.progressDialog.show();
        if (Config.adsDisabled || !Config.interstitialEnabled) {
            this.callback.onComplete();
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Config.debugLog();
        } else if (this.networkIndex >= Config.maxAdAttempts) {
            this.callback.onComplete();
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Config.debugLog();
        } else {
            String network = "";
            // This built-in order applies when the remote list is missing or shorter than the
            // index: 0 is Applovin, 1 is Startapp, and any later index is Applovin. With an empty
            // list the attempts go Applovin, Startapp, Applovin.
            if (Config.interstitialNetworks == null || Config.interstitialNetworks.size() <= this.networkIndex) {
                if (this.networkIndex == 0) {
                    network = "Applovin";
                } else if (this.networkIndex == 1) {
                    network = "Startapp";
                } else {
                    network = "Applovin";
                }
            } else {
                network = Config.interstitialNetworks.get(this.networkIndex);
                Config.debugLog();
            }
            Config.debugLog();
            // The count goes up before loading, so a retry from any failure callback reads the
            // next entry instead of repeating the same network.
            this.networkIndex++;
            if (network.equals("Startapp")) {
                final StartAppAd startAppAd = new StartAppAd(this.activity);
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public final void onReceiveAd(Ad ad) {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public final void adHidden(Ad ad) {
                                // The caller continues only after the shown ad has been closed,
                                // not when it first appears.
                                InterstitialAds.this.callback.onComplete();
                            }

                            @Override
                            public final void adDisplayed(Ad ad) {
                                // The progress dialog was shown in showNextAd, and it comes down
                                // once the ad covers the screen.
                                if (InterstitialAds.this.progressDialog.isShowing()) {
                                    InterstitialAds.this.progressDialog.dismiss();
                                }
                            }

                            @Override
                            public final void adNotDisplayed(Ad ad) {
                                // A failure to display counts as an attempt and falls through to
                                // the next network. The progress dialog stays up meanwhile.
                                InterstitialAds.this.showNextAd();
                            }

                            @Override
                            public final void adClicked(Ad ad) {
                            }
                        });
                    }

                    @Override
                    public final void onFailedToReceiveAd(Ad ad) {
                        InterstitialAds.this.showNextAd();
                    }
                });
            } else if (network.equals("Applovin")) {
                e interstitialDialog = d.a(n.c(this.activity), this.activity);
                interstitialDialog.a(new com.applovin.c.d() {
                    @Override
                    public final void a(com.applovin.c.a ad) {
                    }

                    // The int-taking callback moves to the next network, the same way a StartApp
                    // load failure does.
                    @Override
                    public final void a(int errorCode) {
                        InterstitialAds.this.showNextAd();
                        Config.debugLog();
                    }
                });
                interstitialDialog.a(new com.applovin.c.c() {
                    @Override
                    public final void a_(com.applovin.c.a ad) {
                        // This callback ends the chain, while b only dismisses the progress
                        // dialog.
                        InterstitialAds.this.callback.onComplete();
                    }

                    @Override
                    public final void b(com.applovin.c.a ad) {
                        Config.debugLog();
                        if (InterstitialAds.this.progressDialog.isShowing()) {
                            InterstitialAds.this.progressDialog.dismiss();
                        }
                    }
                });
                interstitialDialog.a();
            } else {
                // An unknown network name from the remote list is skipped, but it still uses an
                // attempt, so the attempt limit stops the recursion.
                showNextAd();
            }
        }
    }
}
