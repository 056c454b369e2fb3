/*
 * Tests LaunchActivity started through Start.launch, so the services onCreate starts really run.
 * The boxes show each setting's stored value or its default. The app list holds only non-system
 * packages, and the remove-ads button opens AdverDis. Toggling a box writes its preference, and
 * turning the tray off also clears the notification ServiceReceiver posted.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /** The config fetch the main screen starts is held back; these tests don't need it. */
    @Before
    public void holdBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }


    @Test
    public void startShowsSettingsAppsListAndRemoveAds() throws Exception {
        Start.standIns();
        Activity activity = Start.launch();

        // Nothing is stored yet, so these are the defaults from bindSetting: tray and sound on,
        // wifi off.
        assertTrue(((CheckBox) activity.findViewById(R.id.mTray)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.wifiState)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.can_play_sound)).isChecked());
        ListView apps = activity.findViewById(R.id.apps_list);
        // The row comes straight from the adapter, so no laid-out ListView is needed. The app's
        // own package is non-system, so it is listed, and here it is row 0.
        TextView title = apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_title);
        assertEquals("True Battery Saver", title.getText().toString());

        activity.findViewById(R.id.removeAds).performClick();
        assertEquals(AdverDis.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsStoreChangesAndTrayOffClearsNotifications() throws Exception {
        Activity activity = Start.launch();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tray is on by default, so the service has already posted exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // performClick toggles each box and fires its listener: wifi goes from off to on, and tray
        // from on to off.
        activity.findViewById(R.id.wifiState).performClick();
        activity.findViewById(R.id.mTray).performClick();

        assertTrue(App.preferences.getBoolean("wifiState", false));
        assertFalse(App.preferences.getBoolean("mTray", true));
        // Turning the tray off must remove what is already showing, not only stop later updates.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void appsListLeavesOutSystemApps() throws Exception {
        // onCreate builds the list only once, so packages must be installed before launch.
        installApp("com.example.user", 0);
        installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM);

        Start.launch();

        StringBuilder names = new StringBuilder();
        for (ApplicationInfo info : App.installedApps) {
            names.append(info.packageName).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains("com.example.user"));
        assertFalse(names.toString(), names.toString().contains("com.example.system"));
    }

    /**
     * The flags are set on the ApplicationInfo, the object LaunchActivity's FLAG_SYSTEM filter
     * reads.
     */
    private static void installApp(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
