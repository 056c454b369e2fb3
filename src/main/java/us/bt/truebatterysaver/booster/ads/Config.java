/*
 * Holds the process-wide ad and app settings as static fields, which RemoteConfig.parseConfig
 * overwrites from fetched JSON and InterstitialAds reads when it picks a network. It also offers
 * two small helpers, for Base64 text and for elapsed minutes. The fields keep their defaults until
 * a parse succeeds.
 */
package us.bt.truebatterysaver.booster.ads;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public final class Config {

    public static JSONArray twitterMessages;
    public static boolean extrasEnabled;
    public static String extraType;
    public static String extraLink;
    public static String prefsName = "BatterySaverBoosterPreferences";
    public static String appTitle = "~ Battery Saver & Booster ~";
    public static int defaultTimeout = 99999;
    public static int cacheHours = 48;
    public static int initialCount = 1;
    public static boolean useFirstNetwork = true;
    public static int maxAdAttempts = 3;
    public static String adTitle = null;
    public static String adDesc = null;
    public static String adImgUrl = null;
    public static String adUrl = null;
    public static String adButton = null;
    public static String trendingTopic = null;
    public static String countryCode = null;
    public static boolean adsDisabled = false;
    public static int houseAdsChance = 0;
    public static boolean nativeEnabled = true;
    public static boolean interstitialEnabled = false;
    /**
     * parseConfig clears and refills this list in place rather than replacing it. While it is
     * empty, InterstitialAds uses its built-in network order instead.
     */
    public static ArrayList<String> interstitialNetworks = new ArrayList<>();
    public static ArrayList<String> nativeNetworks = new ArrayList<>();
    public static String notifTitle = null;
    public static String notifDesc = null;
    public static String notifUrl = null;

    // Logging hook; intentionally does nothing.
    public static void debugLog() {
    }

    /**
     * Decodes the Base64 text and reads the bytes as UTF-8. A charset failure returns the literal
     * "ERROR". Malformed Base64 makes Base64.decode throw IllegalArgumentException before the try,
     * so that error reaches the caller.
     */
    public static String base64Decode(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        try {
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    public static int minutesSince(Date date) {
        long time = new Date().getTime() - date.getTime();
        // Whole minutes, truncated toward zero: 150000 ms gives 2. A date in the future gives a
        // negative count.
        return (int) (time / 60000);
    }
}
