/*
 * A screen where the user unlocks pro features through three checkbox actions: a Facebook link
 * share, a Twitter share screen and a rewarded video. Completion is kept as integer flags "fb",
 * "tw" and "gp" in shared preferences, and this screen writes "fb" and "gp" in its success
 * callbacks. refreshState reads all three on every resume and after those callbacks, checks and
 * disables finished boxes, fills the progress bar and, at a total of exactly two, stores the pro
 * flag with an expiration. The video comes from AppLovin, or from StartApp when the AppLovin load
 * reports an error.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.applovin.a.b.ac;
import com.applovin.a.b.ad;
import com.applovin.a.b.bj;
import com.applovin.a.b.l;
import com.applovin.a.b.m;
import com.applovin.a.b.n;
import com.applovin.adview.c;
import com.applovin.c.e;
import com.applovin.c.g;
import com.applovin.c.h;
import com.facebook.d;
import com.facebook.internal.f;
import com.facebook.share.a.a;
import com.facebook.share.model.ShareLinkContent;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AdverDis extends Activity
{
    private final String logTag = "AQ APP";
    private d callbackManager;
    private a shareDialog;
    private ProgressBar progressBar;
    private CheckBox fbCheckBox;
    private CheckBox twitterCheckBox;
    private CheckBox rewardedVideoCheckBox;
    private SharedPreferences prefs;
    /**
     * Created from prefs in onCreate after the Facebook callback is registered. That callback uses
     * it only when a share finishes, and by then it is set.
     */
    SharedPreferences.Editor prefsEditor;
    private String shareUrl;
    c applovinController;
    boolean loadCancelled = false;
    /**
     * Holds this same activity so the anonymous listeners can pass it to the ad calls and to
     * MessageDialog.
     */
    AdverDis hostActivity;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        hostActivity = this;

        com.applovin.c.n sdk = com.applovin.c.n.c(this);

        applovinController = new c(sdk);

        //prep loading dialog

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Fetching Video");
        loadingDialog.setCancelable(true);

        // Cancelling sets loadCancelled, which the load callback checks. Once it is set, an ad
        // that arrives later is not shown.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadCancelled = true;
            }
        });


        //prep fb
        callbackManager = new f();
        shareDialog = new a(this);
        // callbackManager was just created as an f, so this check passes here. It guards the cast
        // on the next line.
        if (!(callbackManager instanceof f)) {
            throw new com.facebook.h("Unexpected CallbackManager, please use the provided Factory.");
        }
        // On success the "fb" flag is set to 1 and the checkboxes are refreshed. Cancel and error
        // only log.
        shareDialog.a((f) callbackManager, new com.facebook.f<com.facebook.share.a_2.a>() {
            @Override
            public void a() {
                App.log("SUCCESS SHARING FACEBOOK CONTENT");
                prefsEditor.putInt("fb",1);
                prefsEditor.apply();
                refreshState();

            }

            @Override
            public void b() {
                App.log("FACEBOOK CONTENT SHARE CANCELED");
            }

            @Override
            public void c() {
                App.log("ERROR SHARING FB CONTENT");
            }
        });

        // Android requires requestWindowFeature to run before setContentView and throws if it is
        // called after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.removeads_activity);

        //init
        prefs = getSharedPreferences(App.prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The store page of this app's own package, used as the link in the Facebook share.
        shareUrl = "https://play.google.com/store/apps/details?id="+ getPackageName();

        progressBar = findViewById(R.id.progressBar1);
        fbCheckBox = findViewById(R.id.chFb);
        twitterCheckBox = findViewById(R.id.chTw);
        rewardedVideoCheckBox = findViewById(R.id.chRewardedVideo);



        fbCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share is built only when this check on ShareLinkContent passes. Otherwise the
                // click only toggles the checkbox, and the next refreshState resets it from the
                // stored flag.
                if (a.a(ShareLinkContent.class)) {
                    // The link content combines a fixed app text, the fbdescription string in two
                    // fields, an image URI and shareUrl.
                    ShareLinkContent.a linkBuilder = new ShareLinkContent.a();
                    linkBuilder.g = "True Battery Saver for Android";
                    linkBuilder.f = getString(R.string.fbdescription);
                    linkBuilder.i = getString(R.string.fbdescription);
                    linkBuilder.h = Uri.parse("http://i.imgur.com/Qux2Q3A.jpg");
                    linkBuilder.a = Uri.parse(shareUrl);
                    ShareLinkContent linkContent = new ShareLinkContent(linkBuilder, (byte) 0);

                    shareDialog.a(linkContent);
                }

            }
        });

        twitterCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the Twitter share screen; this click writes no flag. refreshState
                // reads whatever "tw" holds when this screen resumes.
                Intent intent = new Intent(AdverDis.this, TwitterShare.class);
                startActivity(intent);
            }
        });


        rewardedVideoCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown before the request starts because, when an ad is already held, the load
                // callback below runs during this click and dismisses the dialog right away.
                loadingDialog.show();

                //preload reward
                final c adController = applovinController;
                // a(loadedAd) shows the AppLovin video unless the dialog was cancelled.
                // a(errorCode) switches to StartApp.
                com.applovin.c.d loadListener = new com.applovin.c.d() {
                    @Override
                    public void a(com.applovin.c.a loadedAd) {
                        if (!loadCancelled) {
                            loadingDialog.dismiss();
                            //show rewarded ad
                            e listener = rewardListener;
                            // Playback uses the ad held in applovinController.a, not loadedAd.
                            // rewardListener is the listener handed to the show call.
                            l incentivizedAd = applovinController.a;
                            if (listener == null) {
                                listener = new m(incentivizedAd);
                            }
                            if (incentivizedAd.a()) {
                                if (incentivizedAd.c.A || incentivizedAd.c.B == null
                                        || incentivizedAd.a.i.a(incentivizedAd.c.B.getLastPathSegment(), hostActivity)) {
                                    incentivizedAd.d_3 = "rewardedVideo_for_removingAds";
                                    // There are two show routes, chosen by an SDK setting. One
                                    // fills a task with hostActivity and the listener and runs it
                                    // on the UI thread; the other passes the same activity and
                                    // listener in a direct call.
                                    if ((Boolean) incentivizedAd.a.a(bj.aa)) {
                                        ac showTask = new ac(incentivizedAd.a, incentivizedAd);
                                        showTask.c = hostActivity;
                                        showTask.d = null;
                                        showTask.f = null;
                                        showTask.e = null;
                                        showTask.g = listener;
                                        showTask.c.runOnUiThread(new ad(showTask));
                                    } else {
                                        incentivizedAd.a(hostActivity, listener, null, null, null);
                                    }
                                }
                            } else {
                                incentivizedAd.a.d.e("IncentivizedAdController",
                                        "Skipping incentivized video playback: user attempted to play an incentivized video before one was preloaded.");
                                incentivizedAd.b();
                            }
                        }
                    }

                    // errorCode is not inspected, so any AppLovin load failure leads to the
                    // StartApp attempt.
                    @Override
                    public void a(int errorCode) {
                        App.log("trying startapp's rewarded videos");
                        //fall back to StartApp's rewarded video
                        final StartAppAd startAppAd = new StartAppAd(hostActivity);
                        AdEventListener startAppListener = new AdEventListener() {

                            @Override
                            public void onReceiveAd(Ad receivedAd) {
                                // Both StartApp outcomes dismiss the loading dialog. A failure
                                // also shows a message asking the user to check the connection or
                                // retry.
                                loadingDialog.dismiss();
                                startAppAd.showAd();
                                App.log("ad loaded, attempting to display video");
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad failedAd) {
                                loadingDialog.dismiss();
                                new MessageDialog(hostActivity,"Failed to retrieve video. Please check your Internet connection or try again later");
                                App.log("Failed to get video from startapp");
                            }
                        };
                        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, startAppListener);
                        // Grants the same "gp" reward as the AppLovin path, but only when the
                        // StartApp video plays to completion.
                        VideoListener videoListener = new VideoListener() {
                            @Override
                            public void onVideoCompleted() {
                                //grant user the reward
                                prefsEditor.putInt("gp",1).apply();

                                //refresh UI
                                refreshState();
                            }
                        };

                        // Attached to the same startAppAd object that showAd is called on in
                        // onReceiveAd.
                        startAppAd.setVideoListener(videoListener);

                        App.log("Failed to get video from Applovin");
                    }
                };

                // Starts the request. The listener is stored on the controller, then either
                // answered at once with the ad already in incentivizedAd.c or passed, wrapped in
                // n, to incentivizedAd.b.a.
                l incentivizedAd = adController.a;
                incentivizedAd.a.d.a("IncentivizedAdController", "User requested preload of incentivized ad...");
                // A SoftReference can be cleared under memory pressure, but loadListener is also
                // passed directly in both branches below.
                incentivizedAd.e = new SoftReference<>(loadListener);
                if (incentivizedAd.a()) {
                    incentivizedAd.a.d.e("IncentivizedAdController",
                            "Attempted to call preloadAndNotify: while an ad was already loaded or currently being played. Do not call preloadAndNotify: again until the last ad has been closed (adHidden).");
                    // An ad is already present, so the callback runs synchronously within this
                    // click and no new load is made.
                    loadListener.a(incentivizedAd.c);
                } else {
                    incentivizedAd.b.a(g.c, h.b, new n(incentivizedAd, loadListener));
                }
            }
        });

    }

    @Override
    public void onResume()
    {
        // Refreshing on every resume means flags written while this screen was in the background
        // show up when the user returns.
        super.onResume();
        refreshState();
    }

    /**
     * A flag counts as done when it is above zero. Example: fb=1, tw=0, gp=1 checks and disables
     * the Facebook and video boxes, sets progress to 2 and, since the total is exactly 2, stores
     * isPro true with an expiration 72 hours from now.
     */
    final void refreshState()
    {
        int facebookCount = prefs.getInt("fb",0);
        int twitterCount = prefs.getInt("tw",0);
        int gpCount = prefs.getInt("gp",0);

        boolean facebookEnabled = facebookCount > 0;
        boolean twitterEnabled = twitterCount > 0;
        boolean gpEnabled = gpCount > 0;

        fbCheckBox.setChecked(facebookEnabled);
        twitterCheckBox.setChecked(twitterEnabled);
        rewardedVideoCheckBox.setChecked(gpEnabled);

        //disable if already clicked
        fbCheckBox.setEnabled(!facebookEnabled);
        twitterCheckBox.setEnabled(!twitterEnabled);
        rewardedVideoCheckBox.setEnabled(!gpEnabled);

        int totalCount = gpCount + facebookCount + twitterCount;

        Log.d(logTag, String.valueOf(totalCount));

        //activate progress indicator
        if (totalCount != 0)
        {
            // The bar leaves indeterminate mode only once at least one action is done. With all
            // flags at zero it keeps its current mode.
            progressBar.setIndeterminate(false);
        }

        progressBar.setProgress(facebookCount + twitterCount + gpCount);

        //if two actions have been completed
        if (totalCount == 2)
        {

            //Unlock features
            prefsEditor.putBoolean(App.isProKey, true);
            // The pro flag and the expiration are written on every refresh that sees a total of
            // exactly two, so each such refresh recomputes the expiration from the current time.
            prefsEditor.apply();

            //set time in the future to return ads
            Date date = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.HOUR with 72 moves the time three days ahead. That instant in milliseconds
            // is stored under expirationTimeKey.
            cal.add(Calendar.HOUR, 72);

            long futureMills = cal.getTimeInMillis();

            //set expiration time
            prefsEditor.putLong(App.expirationTimeKey, futureMills).apply();


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes requestCode and data, but not resultCode, to callbackManager, which the share
        // dialog was registered with in onCreate.
        callbackManager.a(requestCode, data);
    }

    /**
     * Passed to the AppLovin show call. Only a(appLovinAd, map) grants the reward, by writing "gp"
     * = 1 and refreshing; the other callbacks only log.
     */
    e rewardListener = new e() {
        @Override
        public void a(com.applovin.c.a appLovinAd, Map map) {
            // The reward was validated: grant it and refresh the state
            App.log("Success watching rewarded video");
            prefsEditor.putInt("gp", 1).apply();
            //refresh the view
            refreshState();
        }

        @Override
        public void b(com.applovin.c.a appLovinAd, Map map) {
            // No more rewarded videos for this user
            App.log("No more videos for this user");
        }

        @Override
        public void c(com.applovin.c.a appLovinAd, Map map) {
            // The reward was rejected
            App.log("User reward rejected");
        }

        @Override
        public void a(com.applovin.c.a appLovinAd, int i) {
            // The validation request failed
            App.log("validation failed request" + i);
        }

        @Override
        public void a() {
            // The user declined to watch the ad
            App.log("User Declined to View Ad");
        }
    };

}
