/*
 * Tests the remove-ads screen opened from the main screen. A finished Facebook share stores the
 * "fb" counter and a watched rewarded video stores "gp", and each one locks its checkbox. Having
 * both makes App.isPro true with an expiry 72 hours ahead, and LaunchActivity enforces that expiry
 * on the next launch. The video tests set the static fill flags to test three cases: the first
 * network missing its fill, both missing, and a failure message shown.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdverDisTest {

    @Before
    public void holdBackgroundTasks() {
        // With a paused executor, AsyncTasks queue but never run. The config fetch LaunchActivity
        // starts therefore never shows an interstitial during these tests.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    @After
    public void restoreFill() {
        // The fill flags are static. A test that clears one must not leave it cleared for the
        // tests that follow.
        com.applovin.c.n.fill = true;
        StartAppAd.fill = true;
    }

    /** Opens the remove-ads screen the way the main screen's button does. */
    static AdverDis open() throws Exception {
        Activity main = Start.launch();
        // The click only records the intent it started. Building AdverDis from that intent does
        // what the system would do next.
        main.findViewById(R.id.removeAds).performClick();
        return Robolectric.buildActivity(AdverDis.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicking the box shows a progress dialog first. Pressing the latest alert's positive button
     * and idling the looper then lets the video flow finish before the caller checks what was
     * stored.
     */
    private void watchVideo(AdverDis screen) {
        screen.findViewById(R.id.chRewardedVideo).performClick();
        // Index 0 is the first dialog shown in this test, so this checks that the progress dialog
        // comes before anything else.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookShareSuccessStoresFbAndLocksTheBox() throws Exception {
        AdverDis screen = open();
        screen.findViewById(R.id.chFb).performClick();
        // The share is started for a result, and its text must end with this package's id query.
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=us.bt.truebatterysaver.booster"));

        // Feeding RESULT_OK back reaches AdverDis's result handling, which is where the counter is
        // stored and the box is locked.
        shadowOf(screen).receiveResult(share, Activity.RESULT_OK, new Intent());

        assertEquals(1, App.preferences.getInt("fb", 0));
        CheckBox box = screen.findViewById(R.id.chFb);
        assertTrue(box.isChecked());
        assertFalse(box.isEnabled());
        // One action alone leaves pro off; it takes two.
        assertFalse("one action unlocks nothing", App.isPro(screen));
    }

    @Test
    public void cancelledFacebookShareStoresNothing() throws Exception {
        AdverDis screen = open();
        screen.findViewById(R.id.chFb).performClick();
        Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;

        // A cancelled share with null data must not create the "fb" key at all, not even with a
        // value of 0.
        shadowOf(screen).receiveResult(share, Activity.RESULT_CANCELED, null);

        assertFalse(App.preferences.contains("fb"));
    }

    @Test
    public void watchedAppLovinVideoStoresGp() throws Exception {
        AdverDis screen = open();
        watchVideo(screen);

        assertEquals(1, App.preferences.getInt("gp", 0));
        assertFalse(screen.findViewById(R.id.chRewardedVideo).isEnabled());
    }

    @Test
    public void withoutAppLovinFillTheStartAppVideoIsWatched() throws Exception {
        // With the first network out of fill, the video from the other network still stores the
        // same "gp" counter.
        com.applovin.c.n.fill = false;
        AdverDis screen = open();
        watchVideo(screen);

        assertEquals(1, App.preferences.getInt("gp", 0));
    }

    @Test
    public void withoutAnyFillTheFailureIsShownAndNothingStored() throws Exception {
        com.applovin.c.n.fill = false;
        StartAppAd.fill = false;
        AdverDis screen = open();
        // With no fill, no video alert appears to confirm, so watchVideo isn't used. The test
        // reads the failure text from the latest alert instead.
        screen.findViewById(R.id.chRewardedVideo).performClick();

        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Failed to retrieve video"));
        assertFalse(App.preferences.contains("gp"));
    }

    @Test
    public void twoActionsUnlockProFor72Hours() throws Exception {
        AdverDis screen = open();
        // "fb" is preset instead of shared so that the video is the second action, the one that
        // unlocks pro.
        App.preferences.edit().putInt("fb", 1).apply();
        watchVideo(screen);

        assertTrue(App.isPro(screen));
        long expiry = App.preferences.getLong(App.expirationTimeKey, 0);
        // 72 × 3600 × 1000 = 259,200,000 ms. The one-minute tolerance covers the time between
        // storing the expiry and reading it.
        assertEquals(72 * 3600 * 1000L, expiry - System.currentTimeMillis(), 60 * 1000L);
        // Launching again runs LaunchActivity's expiry check, which must keep pro while the expiry
        // lies ahead.
        Start.launch();
        assertTrue(App.isPro(screen));

        // An expiry one millisecond in the past makes the next launch clear pro.
        App.preferences.edit().putLong(App.expirationTimeKey, System.currentTimeMillis() - 1).apply();
        Start.launch();
        assertFalse(App.isPro(screen));
    }
}
