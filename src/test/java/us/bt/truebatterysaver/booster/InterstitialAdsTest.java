/*
 * Tests how InterstitialAds chooses an ad network from the parsed remote config. It follows the
 * server's list and moves to the next network when one has no fill. With an empty list it uses
 * AppLovin, then StartApp. Once the ad closes, or after three tries without fill, it calls the
 * completion listener. Pro users and a config with "disableads" set complete at once with no ad.
 * Each test edits the JSON from stubs/config.json before show() parses it.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;

import us.bt.truebatterysaver.booster.ads.InterstitialAds;
import us.bt.truebatterysaver.booster.ads.RemoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    private JSONObject config;
    private Activity activity;
    private boolean completed;

    @Before
    public void setUp() throws Exception {
        // The executor is paused before launch, so the fetch LaunchActivity starts never replaces
        // the config these tests parse themselves.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        activity = Start.launch();
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json"))));
    }

    @After
    public void restoreFill() {
        com.applovin.c.n.fill = true;
        StartAppAd.fill = true;
    }

    private void show() {
        // Each call parses the edited JSON into the shared config and starts a new
        // InterstitialAds. Idling then lets the posted ad attempts run.
        assertTrue(RemoteConfig.getInstance().parseConfig(config.toString()));
        new InterstitialAds(activity).start(activity, new InterstitialAds.CompletionListener() {
            @Override
            public void onComplete() {
                completed = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ad dialog on screen, or null. */
    private Dialog ad() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A progress dialog or a dialog no longer showing counts as no ad. ad() is therefore null
        // both before an ad appears and after it closes.
        return latest == null || latest instanceof ProgressDialog || !latest.isShowing() ? null : latest;
    }

    private String adText() {
        // Only call this while an ad shows; otherwise ad() is null and this throws.
        return ((TextView) ad().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstNetworkShowsItsAdAndCompletesWhenClosed() {
        show();
        assertEquals("Interstitial ad (StartApp stand-in)", adText());
        assertFalse(completed);

        // The listener fires only once the ad is closed and the looper has run.
        ad().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed);
    }

    @Test
    public void networkOutOfFillPassesToTheNext() {
        StartAppAd.fill = false;
        show();
        assertEquals("Interstitial ad (AppLovin stand-in)", adText());
    }

    @Test
    public void withoutServerListApplovinComesFirstThenStartapp() throws Exception {
        // An empty server list makes the default order apply, and AppLovin shows first.
        config.getJSONObject("intl").put("interstitial_networks", new JSONArray());
        show();
        assertEquals("Interstitial ad (AppLovin stand-in)", adText());

        // The first ad is closed so the second show() is judged by its own dialog. With AppLovin
        // out of fill, the default order moves on to StartApp.
        ad().dismiss();
        com.applovin.c.n.fill = false;
        show();
        assertEquals("Interstitial ad (StartApp stand-in)", adText());
    }

    @Test
    public void unknownServerNetworkIsSkippedAndAShortListEndsInTheDefaultOrder() throws Exception {
        config.getJSONObject("intl").put("interstitial_networks", new JSONArray().put(new JSONObject().put("network", "Other")));
        show();
        // StartApp shows even though AppLovin has fill. After a skipped entry, the fallback does
        // not begin at the default order's first network.
        assertEquals("Interstitial ad (StartApp stand-in)", adText());
    }

    @Test
    public void withNoFillAnywhereItCompletesAfterThreeTries() {
        com.applovin.c.n.fill = false;
        StartAppAd.fill = false;
        show();
        // Every try fails and no dialog is left showing, yet the listener still fires, so a caller
        // is never left waiting.
        assertNull(ad());
        assertTrue(completed);
    }

    @Test
    public void proCompletesAtOnceWithoutAnAd() {
        // The flag is set directly after launch has already run the expiry check, so nothing
        // clears it before start reads it.
        App.preferencesEditor.putBoolean(App.isProKey, true).apply();
        show();
        assertNull(ad());
        assertTrue(completed);
    }

    @Test
    public void disableadsCompletesAtOnceWithoutAnAd() throws Exception {
        // Set as a string value, which parseConfig must accept as turning ads off.
        config.put("disableads", "true");
        show();
        assertNull(ad());
        assertTrue(completed);
    }
}
