/*
 * Tests ServiceReceiver by sending it the broadcasts it handles. Battery changes drive the tray
 * notification (ID 0), the full-battery alert (ID 1) and the widget images. Screen-off and
 * screen-on drive the wifi cycle, run on a repeating alarm, and the killing of background
 * processes. The helpers write settings before launch, send battery broadcasts with fixed values
 * and idle the main looper so the receiver has run before the asserts. A custom shadow adds the
 * widget update by provider.
 */
package us.bt.truebatterysaver.booster;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {
    /** The config fetch the main screen starts is held back; these tests don't need it. */
    @Before
    public void holdBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    /**
     * JUnit makes a new instance for each test, so these services belong to that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void setting(String key, boolean value) {
        // This writes to the same preferences file App uses. Only settings written before
        // Start.launch are seen when the service starts.
        app.getSharedPreferences(App.prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    private void battery(int status) {
        // The broadcast is sticky, so a receiver registered later still gets the last state. Level
        // 42, 4123 mV and 312 tenths of a degree are the values the asserts turn into bat042,
        // 4.12V and 31.0 ºC.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trayNotificationShowsLevelIconAndText() throws Exception {
        Start.launch();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);

        Notification tray = shadowOf(notifications).getNotification(0);
        // The icon name carries the level as three digits, so level 42 gives bat042.
        assertEquals(R.drawable.bat042, tray.getSmallIcon().getResId());
        // The tenths are dropped, so 312 shows as 31.0 ºC and not 31.2. 4123 mV shows as 4.12V.
        assertEquals("31.0 ºC - 4.12V", shadowOf(tray).getContentText().toString());
        // FLAG_ONGOING_EVENT means the user can't swipe the tray notification away.
        assertTrue((tray.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void trayUsesFahrenheitWithUnitf() throws Exception {
        setting("unitf", true);
        Start.launch();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);

        // 31 × 9 / 5 + 32 = 87.8. The Fahrenheit value starts from the whole Celsius degree,
        // because 31.2 would give 88.2.
        assertEquals("87.8 ºF - 4.12V", shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
    }

    @Test
    public void noTrayNotificationWithTrayOff() throws Exception {
        setting("mTray", false);
        Start.launch();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);

        // With tray off, no notification 0 exists at all, not even an empty one.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void destroyingTheServiceRemovesTheTrayNotification() {
        // create alone posts notification 0, without a launch and before any battery broadcast.
        ServiceController<ServiceReceiver> service = Robolectric.buildService(ServiceReceiver.class).create();
        assertNotNull(shadowOf(notifications).getNotification(0));

        // onDestroy must cancel it, or an ongoing notification would outlive the service.
        service.destroy();

        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void fullBatteryAlertsOnceWithItsSound() throws Exception {
        Start.launch();
        // Charging is not full, so no alert with ID 1 is posted.
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(shadowOf(notifications).getNotification(1));

        battery(BatteryManager.BATTERY_STATUS_FULL);
        Notification alert = shadowOf(notifications).getNotification(1);
        // The sound is the raw resource, addressed by its numeric ID under the package.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.full_battery, alert.sound.toString());

        // After the user removes the alert, a second FULL broadcast in a row must not post it
        // again.
        notifications.cancel(1);
        battery(BatteryManager.BATTERY_STATUS_FULL);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /** Robolectric's widget manager lacks the update by provider that ServiceReceiver uses. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the update by IDs, passing every widget ID placed for that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowWidgetManager.class)
    public void placedWidgetGetsImagesDrawnInBoldFont() throws Exception {
        // Placing a widget calls SaverWidget.onUpdate, which queues the service start that runs
        // next.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SaverWidget.class, R.layout.battery_info_widget);
        Start.runStartedServices();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        for (int id : new int[] {R.id.imageLevel, R.id.imageTemp, R.id.imageVol, R.id.imageStatus, R.id.imageTech}) {
            assertNotNull(((ImageView) widget.findViewById(id)).getDrawable());
        }
        Bitmap level = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageLevel)).getDrawable()).getBitmap();
        Paint bold = new Paint();
        bold.setTypeface(Typeface.createFromAsset(app.getAssets(), "font/bold.otf"));
        bold.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, app.getResources().getDisplayMetrics()));
        int pad = (int) bold.getTextSize() / 9;
        // The level image is "42%" drawn in the bold font at 30 dp, with a pad of a ninth of the
        // text size on each side. At 30 px text, for example, the pad is 30 / 9 = 3 and the width
        // is the text width plus 6.
        assertEquals((int) (bold.measureText("42%") + pad * 2), level.getWidth());
    }

    @Test
    public void screenOffTurnsWifiOffAndCyclesItUntilScreenOn() throws Exception {
        // Saving is on and wifi is on at screen-off, so the service has something to turn off and
        // later restore.
        setting("wifiState", true);
        wifi.setWifiEnabled(true);
        Start.launch();
        // The power state is set to non-interactive so any check of it agrees with the screen-off
        // broadcast.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        ShadowAlarmManager.ScheduledAlarm cycle = alarms.getNextScheduledAlarm();
        // Cycles repeat every 5 × 60 × 1000 = 300,000 ms.
        assertEquals(5 * 60 * 1000, cycle.getIntervalMs());

        // Sending the alarm's PendingIntent runs one cycle, which turns wifi on under a held wake
        // lock.
        cycle.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Within 26 seconds of looper time the cycle has ended: wifi is off again and the lock is
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(wakeLock.isHeld());

        // Screen-on turns wifi back on, because it was on at screen-off, and cancels the repeating
        // alarm.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void screenOnLeavesOffTheWifiThatWasOffAtScreenOff() throws Exception {
        setting("wifiState", true);
        wifi.setWifiEnabled(false);
        Start.launch();

        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);

        // Wifi that was off before screen-off stays off, so screen-on restores the earlier state
        // instead of always turning wifi on.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void destroyingTheServiceWhileTheScreenIsOffCancelsTheCycle() {
        ServiceController<ServiceReceiver> service = Robolectric.buildService(ServiceReceiver.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);

        // Destroying the service must cancel any alarm that screen-off scheduled.
        service.destroy();

        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void screenOffKillsOnlyUnlistedBackgroundProcesses() throws Exception {
        // Of the four running processes, only com.example.other is expected to be killed. The user
        // package is installed and so listed, home is the launcher, and the last is the app
        // itself.
        setting("memoState", true);
        PackageInfo user = new PackageInfo();
        user.packageName = "com.example.user";
        user.applicationInfo = new ApplicationInfo();
        user.applicationInfo.packageName = user.packageName;
        shadowOf(app.getPackageManager()).installPackage(user);
        // This resolve makes com.example.home the home package, which the kill must skip.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("com.example.other", 1, null),
                new RunningAppProcessInfo("com.example.user", 2, null),
                new RunningAppProcessInfo("com.example.home", 3, null),
                new RunningAppProcessInfo(app.getPackageName(), 4, null)));
        Start.launch();

        broadcast(Intent.ACTION_SCREEN_OFF);

        // getBackgroundPackage holds the last package passed to killBackgroundProcesses. "other"
        // comes first in the process list, so any later kill would have replaced it.
        assertEquals("com.example.other", shadowOf(activityManager).getBackgroundPackage());
    }
}
