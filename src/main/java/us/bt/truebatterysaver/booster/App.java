/*
 * The Application subclass, which also holds static settings for the whole app: the preferences
 * file name and key strings, global flags, a logger that prints only in debug mode and a
 * pro-status check. onCreate opens the shared preferences into the static preferences and
 * preferencesEditor fields, so those fields stay null until the application has been created.
 * initAds is a separate static call that starts the two ad SDKs.
 */
package us.bt.truebatterysaver.booster;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.applovin.c.n;
import com.facebook.a.g;
import com.facebook.k;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

public class App extends Application
{
    public static String prefsName;
    public static String appName = "True Battery Saver !!!";
    public static String firstLaunchKey = "mc_first";
    public static String deviceIdKey = "dev_id";
    public static String wifiKey = "mWifi";
    public static String dataKey = "mData";
    public static String trayKey = "mTray";
    public static String buttonEnabledKey = "buttonEnabled";
    public static String expirationTimeKey = "expirationTime";
    public static String isProKey = "isPro";
    public static String ratedKey = "rated";
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    public static boolean rewardPending = false;
    public static boolean sharingEnabled = false;

    //Enable debug logging (prints logcat statements if enabled)
    public static boolean debugLogging = false;

    public static boolean facebookEnabled = false;
    public static boolean twitterEnabled = false;

    public static ArrayList<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();

    static
    {
        // Set in a static initializer, so static helpers such as isPro can read prefsName before
        // any App instance exists.
        prefsName = "myPrefs";
    }

    /**
     * Writes to logcat under appName only when debugLogging is true. With the default false, every
     * call does nothing.
     */
    public static void log(String toLog)
    {
        if (App.debugLogging) {
            Log.d(appName, toLog);
        }
    }

    /**
     * Reads the flag that the remove-ads screen stores under isProKey. It returns false when the
     * flag has never been written.
     */
    public static boolean isPro(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                App.prefsName, Context.MODE_PRIVATE);

        //check if pro features are unlocked
        boolean isPro = prefs.getBoolean(App.isProKey, false);

        return isPro;

    }

    public static void initAds(Context context)
    {

        //AppLovin initialisation
        n.b(context);

        // StartApp Initialization
        StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);
        // Right after init, StartApp's automatic interstitials and its splash ad are switched off,
        // so ads appear only where the app requests them.
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();


    }

    public void onCreate()
    {
        super.onCreate();
        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        k.a(getApplicationContext());

        g.a(this);
    }

}
