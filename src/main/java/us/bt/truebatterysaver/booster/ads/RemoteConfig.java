/*
 * Downloads a JSON configuration in the background and copies the parts that fit the device's
 * country and language into Config's static fields. getInstance returns the one shared object.
 * ConfigFetchTask sets fetching and notifies the optional callback, downloads on a worker thread,
 * then parses on the main thread, stores the raw JSON and the time of success through
 * App.preferencesEditor, and notifies again. parseConfig reads nearly every value into locals
 * before it assigns anything. However, the two network-list loops run after the assignments, so a
 * bad entry there leaves the earlier fields updated and a list only partly refilled.
 */
package us.bt.truebatterysaver.booster.ads;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.bt.truebatterysaver.booster.App;

public class RemoteConfig {
    /**
     * volatile is what makes the double-checked locking in getInstance valid, since other threads
     * then never see a partly built instance.
     */
    private static volatile RemoteConfig instance;
    public ConfigCallback callback;
    /**
     * Set in onPreExecute and cleared at the end of onPostExecute, both on the main thread.
     */
    public boolean fetching;
    public String storedJsonKey = "stored_json";
    public String lastConnectionKey = "last_connection_time";
    public int refreshInterval = 1;

    public final class ConfigFetchTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... params) {
            // The endpoint is kept Base64-encoded twice and decoded twice at run time. fetchUrl
            // returns null on any error.
            return fetchUrl(Config.base64Decode(Config.base64Decode("YUhSMGNEb3ZMMmx1ZEdWeWJtVjBZbTl2YzNSbGNpNXdkeTlpWVhSMFpYSjVjMkYyWlhKemRuSXZjMlZ5ZG1WeWFXNW1ieTV3YUhBPQ==")));
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            RemoteConfig.this.fetching = true;
            if (RemoteConfig.this.callback != null) {
                RemoteConfig.this.callback.onFetchStart();
            }
            Config.debugLog();
        }

        @Override
        public final void onPostExecute(String json) {
            // Null means the download failed, so the last-connection time is not updated and the
            // current settings stay in place.
            if (json == null) {
                Config.debugLog();
            } else {
                if (RemoteConfig.this.parseConfig(json)) {
                    // The time is stored as a millisecond string, and only when the whole document
                    // parsed.
                    App.preferencesEditor.putString(RemoteConfig.this.lastConnectionKey, String.valueOf(new Date().getTime())).apply();
                }
                Config.debugLog();
            }
            if (RemoteConfig.this.callback != null) {
                RemoteConfig.this.callback.onFetchFinish();
            }
            // This is cleared after onFetchFinish, so the callback still sees fetching as true.
            RemoteConfig.this.fetching = false;
        }

        /**
         * Reads one character at a time until -1, using the platform default charset. Any
         * exception returns null.
         */
        private String fetchUrl(String url) {
            Config.debugLog();
            try {
                URLConnection connection = new URL(url).openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int read = bufferedReader.read();
                    if (read == -1) {
                        bufferedReader.close();
                        return sb.toString();
                    }
                    sb.append((char) read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public interface ConfigCallback {
        void onFetchFinish();

        void onFetchStart();
    }

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the whole document parsed and the raw JSON was saved.
     */
    public final boolean parseConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            String countryCode = config.getString("country_code");
            String trendingTopic = config.getString("trendingtopic");
            // A non-numeric value throws NumberFormatException, which the JSONException handler
            // does not catch, so it reaches the caller.
            int houseAdsChance = Integer.parseInt(config.getString("house_ads_chance"));
            // parseBoolean is true only for "true" in any letter case, and any other text gives
            // false.
            boolean adsDisabled = Boolean.parseBoolean(config.getString("disableads"));
            JSONArray twitterMessages = config.getJSONArray("twitter_messages");
            // A code of "US" selects the object keyed "US". If that object is absent, the "intl"
            // object is used instead.
            JSONObject countryConfig = config.optJSONObject(countryCode);
            if (countryConfig == null) {
                countryConfig = config.getJSONObject("intl");
            }
            boolean interstitialEnabled = Boolean.parseBoolean(countryConfig.getString("interstitial_enabled"));
            boolean nativeEnabled = Boolean.parseBoolean(countryConfig.getString("native_enabled"));
            boolean extrasEnabled = Boolean.parseBoolean(countryConfig.getString("extra_enabled"));
            JSONObject extraFeed = countryConfig.getJSONObject("extra_feed");
            String extraType = extraFeed.getString("type");
            String extraLink = extraFeed.getString("link");
            JSONArray interstitialNetworks = countryConfig.getJSONArray("interstitial_networks");
            JSONArray nativeNetworks = countryConfig.getJSONArray("native_networks");
            String language = Locale.getDefault().getLanguage();
            Config.debugLog();
            // A language of "de" selects the "de" object, falling back to "en", and a missing "en"
            // throws JSONException.
            JSONObject languageConfig = countryConfig.optJSONObject(language);
            if (languageConfig == null) {
                languageConfig = countryConfig.getJSONObject("en");
            }
            String adTitle = languageConfig.getString("ad_title");
            String adDesc = languageConfig.getString("ad_desc");
            String adImgUrl = languageConfig.getString("ad_img_url");
            String adUrl = languageConfig.getString("ad_url");
            String adButton = languageConfig.getString("ad_btn");
            String notifTitle = languageConfig.getString("notif_title");
            String notifDesc = languageConfig.getString("notif_desc");
            String notifUrl = languageConfig.getString("notif_url");
            Config.countryCode = countryCode;
            Config.trendingTopic = trendingTopic;
            Config.houseAdsChance = houseAdsChance;
            Config.twitterMessages = twitterMessages;
            Config.adsDisabled = adsDisabled;
            Config.adTitle = adTitle;
            Config.adDesc = adDesc;
            Config.adImgUrl = adImgUrl;
            Config.adUrl = adUrl;
            Config.adButton = adButton;
            Config.interstitialEnabled = interstitialEnabled;
            Config.nativeEnabled = nativeEnabled;
            Config.extrasEnabled = extrasEnabled;
            Config.extraType = extraType;
            Config.extraLink = extraLink;
            Config.notifTitle = notifTitle;
            Config.notifDesc = notifDesc;
            Config.notifUrl = notifUrl;
            // Each list is cleared and refilled in place, keeping the same list object that Config
            // and its readers hold.
            Config.interstitialNetworks.clear();
            for (int i = 0; i < interstitialNetworks.length(); i++) {
                Config.interstitialNetworks.add(interstitialNetworks.getJSONObject(i).getString("network"));
            }
            Config.nativeNetworks.clear();
            for (int i = 0; i < nativeNetworks.length(); i++) {
                Config.nativeNetworks.add(nativeNetworks.getJSONObject(i).getString("network"));
            }
            Config.debugLog();
            // The raw JSON is saved only after every field was applied.
            App.preferencesEditor.putString(this.storedJsonKey, json).apply();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Config.debugLog();
            return false;
        }
    }
}
