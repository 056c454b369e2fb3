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
    private final RemoteConfig remoteConfig = RemoteConfig.getInstance();

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        Start.standIns();
    }

    @Test
    public void fetchFillsConfigStoresItAndStartsTheInterstitial() throws Exception {
        Start.launch();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("US", Config.countryCode);
        assertTrue(Config.interstitialEnabled);
        assertFalse(Config.adsDisabled);
        assertEquals(Arrays.asList("Startapp", "Applovin", "Applovin"), Config.interstitialNetworks);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/config.json"))),
                App.preferences.getString(remoteConfig.storedJsonKey, null));
        assertNotNull(App.preferences.getString(remoteConfig.lastConnectionKey, null));
        TextView ad = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Interstitial ad (StartApp stand-in)", ad.getText().toString());
    }

    @Test
    public void jsonLackingAKeyIsRefusedAndNotStored() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json"))));
        json.remove("disableads");

        assertFalse(remoteConfig.parseConfig(json.toString()));
        assertFalse(App.preferences.contains(remoteConfig.storedJsonKey));
    }
}
