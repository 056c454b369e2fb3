package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import servers.TwitterApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
    private final PausedExecutorService background = new PausedExecutorService();
    private TwitterShare share;
    private String redirect;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        Start.standIns();
        TwitterApi.posted.clear();
    }

    private void runTasks() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens TwitterShare from the remove-ads screen's Twitter box and signs in at the stand-in. */
    private void signIn() throws Exception {
        Activity removeAds = AdverDisTest.open();
        removeAds.findViewById(R.id.chTw).performClick();
        share = Robolectric.buildActivity(TwitterShare.class, shadowOf(removeAds).getNextStartedActivity()).setup().get();
        runTasks();
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf((WebView) share.findViewById(R.id.webView1)).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        redirect = signIn.getHeaderField("Location");
    }

    private void follow(String redirect) {
        WebView webView = share.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        runTasks();
    }

    @Test
    public void signInTweetsTheUnitedStatesTopTrend() throws Exception {
        signIn();
        assertTrue(redirect, redirect.startsWith("oauth://youdare?"));

        follow(redirect);

        assertEquals(Collections.singletonList(share.getString(R.string.twmessage)
                + " #PowerSaving https://play.google.com/store/apps/details?id=us.bt.truebatterysaver.booster"), TwitterApi.posted);
        assertEquals(1, App.preferences.getInt("tw", 0));
        assertTrue(share.isFinishing());
    }

    @Test
    public void failedTokenFetchClosesTheScreen() {
        System.setProperty("twitter4j.oauth.requestTokenURL", "http://127.0.0.1:1/oauth/request_token");
        TwitterShare.requestToken = null;
        share = Robolectric.buildActivity(TwitterShare.class).setup().get();
        runTasks();

        assertTrue(share.isFinishing());
    }

    @Test
    public void earlierSignInClosesTheScreen() {
        App.preferencesEditor.putBoolean("isTwitterLogedIn", true).apply();
        share = Robolectric.buildActivity(TwitterShare.class).setup().get();

        assertTrue(share.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedVerifierPostsAndStoresNothing() throws Exception {
        signIn();

        follow(redirect.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"));

        assertTrue(TwitterApi.posted.isEmpty());
        assertFalse(App.preferences.contains("tw"));
        assertTrue(share.isFinishing());
    }
}
