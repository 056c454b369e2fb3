/*
 * Runs as a sticky background service that follows battery broadcasts and switches radios with the
 * screen. batteryReceiver copies level, voltage, temperature, technology and status into fields,
 * redraws the widget as text bitmaps, plays a sound when status turns full, and refreshes the tray
 * notification. At screen-off, screenReceiver turns off Wi-Fi and mobile data where preferences
 * allow, remembers which were on, may kill background processes, and starts a repeating alarm that
 * briefly turns those radios back on; screen-on restores them and cancels the alarm. The battery
 * receiver is unregistered during screen-off, so the fields hold their last values until
 * screen-on.
 */
package us.bt.truebatterysaver.booster;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class ServiceReceiver extends Service{
	
	private SharedPreferences prefs;
	Resources resources;
	/**
	 * Set when the tray notification is posted and cleared when onDestroy cancels it.
	 */
	public static boolean trayShown = false;
	/**
	 * Radio states seen at screen-off; the cycle alarm and screen-on only re-enable a radio that
	 * was on then.
	 */
	private boolean dataWasOn;
	private boolean wifiWasOn;
	/**
	 * Latest battery readings, written by batteryReceiver and read by updateNotification; before
	 * the first broadcast level is 0 and the strings are null.
	 */
	private int level;
	float temperature;
	float voltage;
	String technology;
	/**
	 * Status of the previous battery broadcast, so the full-battery sound plays only on a change
	 * into full; it starts null, so a first reading of full also plays it.
	 */
	String lastStatus;
	String status;
	private int cycleMinutes;
	/**
	 * Private action for the repeating alarm; the screen-off scheduling and cancelCycle must build
	 * the same intent for AlarmManager.cancel to match it.
	 */
	private String cycleAction = "us.bt.truebatterysaver.booster.INTENT_CYCLE";
	String tempUnit;
	private boolean canPlaySound;
	/**
	 * Static so cancelNotifications can reach it without an instance; it is null until onCreate
	 * runs, which both cancel paths check.
	 */
	static NotificationManager notificationManager;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
		}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service if its process is killed; the start
		// intent itself is not used, as all setup happens in onCreate.
		return Service.START_STICKY;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		App.log("Service started");
		prefs = getSharedPreferences(App.prefsName,Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		resources = this.getResources();
		// Posts the tray notification before any battery broadcast has arrived, so it first shows
		// level 0 (icon bat000) until batteryReceiver fills the fields.
		if(prefs.getBoolean(App.trayKey, true) == true) {
			updateNotification();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(cycleAction);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// screenReceiver stays registered for the service's whole life; batteryReceiver is
		// registered on its own so it can be dropped at screen-off and added again at screen-on.
		// Registering for the sticky ACTION_BATTERY_CHANGED delivers the latest battery state at
		// once.
		registerReceiver(screenReceiver, filter);	
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
		/**
		 * Rebuilds the ongoing tray notification (id 0) from the current battery fields; posting
		 * again with the same id replaces the previous one.
		 */
		private void updateNotification(){
		// Pads level to three digits to pick a drawable named bat000 to bat100: level 7 gives
		// bat007, 42 gives bat042 and 100 gives bat100.
		String padding = "";
		if(level < 10)
			padding = "00";
		else if(level < 100 && level > 9)
			padding = "0";
		else if(level == 100)
			padding = "";
		DecimalFormat df = new DecimalFormat("0.00");
		// voltage is in millivolts; dividing by 1000 and formatting to two decimals turns 4123
		// into "4.12V".
		String notificationText = String.valueOf(temperature) + " " + tempUnit + " - " + df.format(voltage / 1000) + "V";
		// getIdentifier returns 0 when no drawable has the built name, for example when the level
		// is outside 0 to 100.
		int imgID = getResources().getIdentifier("bat" + padding + level, "drawable", "us.bt.truebatterysaver.booster");
		// Tapping the notification opens LaunchActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LaunchActivity.class),
	               PendingIntent.FLAG_UPDATE_CURRENT);
			trayShown = true;
			Notification.Builder builder = new Notification.Builder(this);
			Notification notification = builder.setContentIntent(pendingIntent)
				.setContentTitle("True Battery Saver")
				.setContentText(notificationText).setOngoing(true)
				.setSmallIcon(imgID).getNotification();
		notificationManager.notify(0, notification);
	}
	@Override
public void onDestroy() {
	 App.log("Service Destroyed");
	 if ( notificationManager != null ) {
		 notificationManager.cancel(0);
		 trayShown = false;
		 }
	 // screenReceiver is registered for the whole life of the service, so it is removed without a
	 // guard.
	 unregisterReceiver(screenReceiver);
	 try {
		 // Already unregistered when the service is destroyed while the screen is off.
		 unregisterReceiver(batteryReceiver);
	 } catch (IllegalArgumentException e) { }
	 // Cancels the repeating alarm, which AlarmManager would otherwise keep firing after the
	 // service has stopped.
	 cancelCycle();
	super.onDestroy();
	}
	
	/**
	 * Handles screen-on, screen-off and the cycle alarm; the radio states it records at screen-off
	 * decide what the other two branches turn back on.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver(){
		@Override		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Preferences say which radios are managed; they are reread on each broadcast, so a
			// change takes effect at the next screen event.
			boolean enableWifi = prefs.getBoolean("wifiState", false);
			boolean enableData = prefs.getBoolean("dataState", false);
			if (action.equals(Intent.ACTION_SCREEN_ON)){
				App.log("Screen ON");
				// A radio is restored only if it is managed and was on at the last screen-off.
				if(enableWifi && wifiWasOn) {
					setWifi(true);
					App.log("restoring wifi");
				}
				if(enableData && dataWasOn) {
					setMobileData(true);
					App.log("restoring mobile data");
				}
				// Stops the alarm and resumes battery updates, undoing the screen-off steps.
				cancelCycle();
				registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}else if (action.equals(Intent.ACTION_SCREEN_OFF)){
				App.log("Screen OFF");
				App.log("Time to save some juice. Managing Wifi is " + enableWifi + " - Data is " + enableData);
				if(enableWifi) {
					WifiManager wfm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
					// Records the state before switching off, so screen-on and the cycle alarm
					// know to turn Wi-Fi back on.
					wifiWasOn = wfm.isWifiEnabled();
					if(wifiWasOn) setWifi(false);
					App.log("Wifi state = " + wifiWasOn);
				}
				if (enableData) {
					// Reset first, so a failed lookup leaves data counted as off and untouched.
					dataWasOn = false;
					ConnectivityManager dataManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					try {
						// getMobileDataEnabled is not public API, so it is found by reflection on
						// the manager's runtime class; any failure lands in the catch below.
						Method dataMtd = Class.forName(dataManager .getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
						dataMtd.setAccessible(true);
						dataWasOn = (Boolean)dataMtd.invoke(dataManager);
						} 
					catch (Exception e) {
						App.log("Mobile data state could not be retrieved");
						}
					if(dataWasOn) setMobileData(false);
					App.log("Data state = " + dataWasOn);
				}
				
				// Fixed five-minute cycle: the alarm first fires at once (the start time is now)
				// and then every 1000*60*5 = 300000 ms, and RTC_WAKEUP wakes the device for each
				// firing.
				cycleMinutes = 5;
				App.log("" + cycleMinutes);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent();
				i.setAction(cycleAction);
				PendingIntent operation = PendingIntent.getBroadcast(getBaseContext(), 0, i, 0);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000*60*cycleMinutes, operation);
				// Stops battery updates until screen-on registers the receiver again.
				unregisterReceiver(batteryReceiver);
				// Optional process cleanup, switched on by the memoState preference.
				if(prefs.getBoolean("memoState", false) == true){
				// Whitelist of packages that must not be killed, separated by "+++"
				String sparedPackages = null;
				// This app's package and every package in App.installedApps are joined into one
				// string with "+++" before each name, e.g.
				// "+++us.bt.truebatterysaver.booster+++com.example.mail".
				if (App.installedApps != null && !App.installedApps.isEmpty()) {
					StringBuilder sb = new StringBuilder()
					.append("+++").append("us.bt.truebatterysaver.booster");		
				    for (ApplicationInfo applicationInfo : App.installedApps) {
				            sb.append("+++" +  applicationInfo.packageName);
				    }
				     sparedPackages = sb.toString();
				}else{
					sparedPackages = "+++" + "us.bt.truebatterysaver.booster";
				}
				final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				final List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		        for (final RunningAppProcessInfo runningAppProcessInfo : procInfos) {
		            // A substring test on the joined string: a process named com.example.mail is
		            // spared if that text occurs anywhere in it, so a listed com.example.mailer
		            // spares it too.
		            if (!sparedPackages.contains(runningAppProcessInfo.processName)) {
		            	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		           	 homeIntent.addCategory(Intent.CATEGORY_HOME);
		           	 // The default home app is looked up for each process about to be killed; any
		           	 // process whose name contains that package, such as one of its own
		           	 // sub-processes, is left running.
		           	 ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent,PackageManager.MATCH_DEFAULT_ONLY);
		           	 String launcherName = resolveInfo.activityInfo.packageName;
		           	if (!runningAppProcessInfo.processName.contains(launcherName)) {
		           		activityManager.killBackgroundProcesses(runningAppProcessInfo.processName);
		           		App.log(runningAppProcessInfo.processName);
		           	}else{
		        		App.log("Exception made with -> " + runningAppProcessInfo.processName);
		        	}
		            } else {
		            	App.log("Exception made with -> " + runningAppProcessInfo.processName);
		            }
		       }
				}
			}else if(action.equals(cycleAction)){
				// The partial wake lock keeps the CPU running while radios are switched and until the
				// 20 s timers below finish; it is released at once when no radio was turned on.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				WakeLock cycleWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
				// The 25 s timeout is 5 s longer than the 20 s timers, so the lock lapses on its
				// own after their onFinish has run.
				cycleWakelock.acquire(25000);
				App.log("ALARM FINISHED");
				// Turns on each radio that was on at screen-off, keeps it on for 20 s (the 5 s
				// ticks do nothing), then turns it off again unless the screen has come on
				// meanwhile.
				if(wifiWasOn){
					setWifi(true);
					App.log("turning wifi on");
					new CountDownTimer(20000, 5000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
							boolean isScreenOn = pm.isScreenOn();
							if(!isScreenOn) {
								App.log("Screen is off.. can turn off wifi");
								setWifi(false);
								}
							else App.log("Screen is ON, don't turn off wifi");
							App.log("turning wifi back off");
						 }
					}.start();
					 }
				// Same 20 s window for mobile data; it is switched off again only if the screen is
				// still off.
				if(dataWasOn){
					setMobileData(true);
					App.log("turning data on");
					new CountDownTimer(20000, 5000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
							boolean isScreenOn = pm.isScreenOn();
							if(!isScreenOn) setMobileData(false);
							App.log("turning data back off");
						 }
					}.start();
				}
				if(!wifiWasOn && !dataWasOn) cycleWakelock.release();
			}
		}
	};
	/**
	 * Builds a PendingIntent equal to the one scheduled at screen-off (same action, request code
	 * 0) so AlarmManager.cancel removes that alarm; when no alarm is set, the cancel has no
	 * effect.
	 */
	public final void cancelCycle(){
		Intent intent = new Intent();
		intent.setAction(cycleAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		App.log("Cycle Cancelled");
		}
	/**
	 * Calls WifiManager.setWifiEnabled directly and ignores its boolean result.
	 */
	final void setWifi(boolean state){
		WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wfm.setWifiEnabled(state);
		}
	// setMobileDataEnabled is a hidden API, so it is reached through reflection
	final void setMobileData(boolean state){
		// Reflection failures, including a missing method or a refused call, are swallowed, so on
		// failure the radio state is left unchanged without any error.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try{
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",Boolean.TYPE);
			method.setAccessible(true); 
			method.invoke(cm,state);
			}
		catch(Exception e){	}
		}
	/**
	 * Runs on every battery broadcast while the screen is on: refreshes the readings, the widget
	 * and the tray notification, and raises the full-battery alert.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
	     public void onReceive(Context context, Intent intent) {
			// The unit preference is reread each time, so a change shows on the next broadcast.
			boolean isFahrenheit = prefs.getBoolean("unitf",false);
			if(isFahrenheit==true) {
				tempUnit = "ºF";
			}else{
				tempUnit = "ºC";
			}
	        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			// EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division drops the
			// fraction before the float store, so 312 becomes 31.0, and in Fahrenheit 31.0 * 9 / 5
			// + 32 = 87.8.
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
			if(isFahrenheit==true) {
				temperature = temperature* 9 / 5 + 32;
			}
			technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			// Any other status, including the default unknown, gives "".
			int statusInt= intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// Charging and full come from string resources, and the full text is also what the
			// alert check below compares against.
			if(statusInt== BatteryManager.BATTERY_STATUS_CHARGING){
				status = getString(R.string.sCharging);
			}else if(statusInt== BatteryManager.BATTERY_STATUS_DISCHARGING){
				status = "Discharging";
			}else if(statusInt== BatteryManager.BATTERY_STATUS_NOT_CHARGING){
				status = "Not Charging";
			}else if(statusInt== BatteryManager.BATTERY_STATUS_FULL){
				status = getString(R.string.sFull);
			}else{
				status = "";
				}
			canPlaySound = prefs.getBoolean("can_play_sound", true);
			// The alert plays only on a change into full, so repeated full broadcasts stay silent;
			// the can_play_sound preference turns it off.
			if (!status.equals(lastStatus) && status.equals(getString(R.string.sFull)) && canPlaySound ){
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
	                    new Intent(context, LaunchActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

	            NotificationCompat.Builder mBuilder =
	                    new NotificationCompat.Builder(ServiceReceiver.this)
	                    .setSmallIcon(R.drawable.ic_launcher)
	                    .setContentTitle(getString(R.string.full_battery_notif))
	                    .setContentText(getString(R.string.full_battery_notif_sub));

	            mBuilder.setContentIntent(pendingIntent);
	            // The sound is a raw resource of this app, addressed by an android.resource URI;
	            // notification id 1 keeps it apart from the tray notification (id 0).
	            mBuilder.setSound(Uri.parse("android.resource://" 
	                    + ServiceReceiver.this.getPackageName() + "/" + R.raw.full_battery));
	            notificationManager.notify(1, mBuilder.build());
			}

			lastStatus = status;
			// Each line is drawn as a bitmap in the bundled bold font and set on an ImageView of
			// the widget: the level in light grey at 30 dp, the other lines in darker grey at 15
			// dp.
			RemoteViews views = new RemoteViews(context.getPackageName(),
		            R.layout.battery_info_widget);
		    
			views.setImageViewBitmap(R.id.imageLevel, createTextBitmap(String.valueOf(level)+"%", context,  0xffdddddd, 30));
			views.setImageViewBitmap(R.id.imageTemp, createTextBitmap("Temperature: "+String.valueOf(temperature)+ " "+ tempUnit, context,  0xffafafaf, 15));
			views.setImageViewBitmap(R.id.imageVol, createTextBitmap("Voltage: " +String.valueOf(voltage) +" mV", context,  0xffafafaf, 15));
			views.setImageViewBitmap(R.id.imageStatus, createTextBitmap("Status: " +status, context,  0xffafafaf, 15));
			views.setImageViewBitmap(R.id.imageTech, createTextBitmap("Technology: " +technology, context,  0xffafafaf, 15));
		
			// Updating by ComponentName pushes the same views to every placed SaverWidget.
			ComponentName widget = new ComponentName(context, SaverWidget.class);
		    AppWidgetManager manager = AppWidgetManager.getInstance(context);
		    
		    manager.updateAppWidget(widget, views);
		    // Change notitfication about every change
		    if(prefs.getBoolean(App.trayKey, true) == true){
		    	updateNotification();
		    }
		   }
		 // Renders one line of text into a bitmap sized to fit that text.
		 private Bitmap createTextBitmap(String text, Context context,
				 int color, float dp) {

             // Converts dp to pixels: with dp 30 on a display of density 2, px is 60, pad 6, width
             // the text width plus 12, height 60 / 0.75 = 80, and the baseline sits at y 60,
             // leaving 20 px below for descenders.
             int px = (int) TypedValue.applyDimension(
             TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                             .getDisplayMetrics());
             int pad = px / 9;
             Paint textPaint = new Paint();
             // The font is loaded from assets on every call, five times per battery broadcast.
             Typeface tf = Typeface.createFromAsset(context.getAssets(),
                             "font/bold.otf");
             textPaint.setAntiAlias(true);
             textPaint.setTypeface(tf);
             textPaint.setColor(color);
             textPaint.setTextSize(px);
             Bitmap bitmap = Bitmap.createBitmap(
             (int) (textPaint.measureText(text) + pad * 2),
             (int) (px / 0.75), Bitmap.Config.ARGB_4444);
             Canvas canvas = new Canvas(bitmap);
             canvas.drawText(text, pad, px, textPaint);
             return bitmap;
     }
	};
	/**
	 * Clears both the tray and the full-battery notifications; does nothing before the service has
	 * set the manager.
	 */
	public static void cancelNotifications() {
		if ( notificationManager != null ) {
			notificationManager.cancelAll();
		}
	}
}
