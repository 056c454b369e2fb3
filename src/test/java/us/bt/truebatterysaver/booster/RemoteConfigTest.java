/*
 * Tests RemoteConfig's fetch and parse. A launch against the local config server fills the static
 * Config fields and stores the raw JSON and the last connection time. It then ends in an
 * interstitial. A fetch that cannot connect still reports finished and clears fetching. JSON that
 * lacks a key is refused and not stored. The executor is kept in a field so each test decides when
 * the fetch runs.
 */
package us.bt.truebatterysaver.booster;

import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;

import us.bt.truebatterysaver.booster.ads.Config;
import us.bt.truebatterysaver.booster.ads.RemoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * This is the shared instance, so these tests use the same callback and flags LaunchActivity
     * uses.
     */
    private final RemoteConfig remoteConfig = RemoteConfig.getInstance();

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        Start.standIns();
    }

    @Test
    public void fetchFillsConfigStoresItAndStartsTheInterstitial() throws Exception {
        Start.launch();
        // runAll performs the fetch on the test thread. Idling then delivers its result to the
        // main thread, where onFetchFinish starts the interstitial.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("US", Config.countryCode);
        assertTrue(Config.interstitialEnabled);
        assertFalse(Config.adsDisabled);
        // The server list keeps both its order and its duplicates, so "Applovin" appears twice.
        assertEquals(Arrays.asList("Startapp", "Applovin", "Applovin"), Config.interstitialNetworks);
        // The stored text must match the served file exactly.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/config.json"))),
                App.preferences.getString(remoteConfig.storedJsonKey, null));
        assertNotNull(App.preferences.getString(remoteConfig.lastConnectionKey, null));
        TextView ad = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Interstitial ad (StartApp stand-in)", ad.getText().toString());
    }

    @Test
    public void failedFetchStillFinishes() {
        // The proxied request now goes to port 1, where nothing listens, so the connection fails.
        System.setProperty("http.proxyPort", "1");
        // A one-element array lets the anonymous callback set a flag that the test can read
        // afterwards.
        final boolean[] finished = {false};
        remoteConfig.callback = new RemoteConfig.ConfigCallback() {
            @Override
            public void onFetchFinish() {
                finished[0] = true;
            }

            @Override
            public void onFetchStart() {
            }
        };
        remoteConfig.new ConfigFetchTask().execute();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finished[0]);
        assertFalse(remoteConfig.fetching);
    }

    @Test
    public void minutesSinceCountsWholeHours() {
        // Two hours back is 2 × 60 × 60 × 1000 = 7,200,000 ms, and minutesSince must report that
        // as 120.
        assertEquals(120, Config.minutesSince(new Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000)));
    }

    @Test
    public void jsonLackingAKeyIsRefusedAndNotStored() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json"))));
        // Removing this one key is enough for parseConfig to return false, and nothing is stored
        // when it refuses.
        json.remove("disableads");

        assertFalse(remoteConfig.parseConfig(json.toString()));
        assertFalse(App.preferences.contains(remoteConfig.storedJsonKey));
    }
}
