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
    private static volatile RemoteConfig instance;
    public ConfigCallback callback;
    public boolean fetching;
    public String storedJsonKey = "stored_json";
    public String lastConnectionKey = "last_connection_time";
    public int refreshInterval = 1;

    public final class ConfigFetchTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... objArr) {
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
        public final void onPostExecute(String str) {
            if (str == null) {
                Config.debugLog();
            } else {
                if (RemoteConfig.this.parseConfig(str)) {
                    App.preferencesEditor.putString(RemoteConfig.this.lastConnectionKey, String.valueOf(new Date().getTime())).apply();
                }
                Config.debugLog();
            }
            if (RemoteConfig.this.callback != null) {
                RemoteConfig.this.callback.onFetchFinish();
            }
            RemoteConfig.this.fetching = false;
        }

        private String fetchUrl(String str) {
            Config.debugLog();
            try {
                URLConnection openConnection = new URL(str).openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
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

    public final boolean parseConfig(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("country_code");
            String string2 = jSONObject.getString("trendingtopic");
            int parseInt = Integer.parseInt(jSONObject.getString("house_ads_chance"));
            boolean parseBoolean = Boolean.parseBoolean(jSONObject.getString("disableads"));
            JSONArray jSONArray = jSONObject.getJSONArray("twitter_messages");
            JSONObject optJSONObject = jSONObject.optJSONObject(string);
            if (optJSONObject == null) {
                optJSONObject = jSONObject.getJSONObject("intl");
            }
            boolean parseBoolean2 = Boolean.parseBoolean(optJSONObject.getString("interstitial_enabled"));
            boolean parseBoolean3 = Boolean.parseBoolean(optJSONObject.getString("native_enabled"));
            boolean parseBoolean4 = Boolean.parseBoolean(optJSONObject.getString("extra_enabled"));
            JSONObject jSONObject2 = optJSONObject.getJSONObject("extra_feed");
            String string3 = jSONObject2.getString("type");
            String string4 = jSONObject2.getString("link");
            JSONArray jSONArray2 = optJSONObject.getJSONArray("interstitial_networks");
            JSONArray jSONArray3 = optJSONObject.getJSONArray("native_networks");
            String language = Locale.getDefault().getLanguage();
            Config.debugLog();
            JSONObject optJSONObject2 = optJSONObject.optJSONObject(language);
            if (optJSONObject2 == null) {
                optJSONObject2 = optJSONObject.getJSONObject("en");
            }
            String string5 = optJSONObject2.getString("ad_title");
            String string6 = optJSONObject2.getString("ad_desc");
            String string7 = optJSONObject2.getString("ad_img_url");
            String string8 = optJSONObject2.getString("ad_url");
            String string9 = optJSONObject2.getString("ad_btn");
            String string10 = optJSONObject2.getString("notif_title");
            String string11 = optJSONObject2.getString("notif_desc");
            String string12 = optJSONObject2.getString("notif_url");
            Config.countryCode = string;
            Config.trendingTopic = string2;
            Config.houseAdsChance = parseInt;
            Config.twitterMessages = jSONArray;
            Config.adsDisabled = parseBoolean;
            Config.adTitle = string5;
            Config.adDesc = string6;
            Config.adImgUrl = string7;
            Config.adUrl = string8;
            Config.adButton = string9;
            Config.interstitialEnabled = parseBoolean2;
            Config.nativeEnabled = parseBoolean3;
            Config.extrasEnabled = parseBoolean4;
            Config.extraType = string3;
            Config.extraLink = string4;
            Config.notifTitle = string10;
            Config.notifDesc = string11;
            Config.notifUrl = string12;
            Config.interstitialNetworks.clear();
            for (int i = 0; i < jSONArray2.length(); i++) {
                Config.interstitialNetworks.add(jSONArray2.getJSONObject(i).getString("network"));
            }
            Config.nativeNetworks.clear();
            for (int i2 = 0; i2 < jSONArray3.length(); i2++) {
                Config.nativeNetworks.add(jSONArray3.getJSONObject(i2).getString("network"));
            }
            StringBuilder sb = new StringBuilder();
            sb.append("JSON PARSED SUCCESSFULLY: COUNTRY CODE is: ");
            sb.append(Config.countryCode);
            sb.append("\ntrending topic logged:");
            sb.append(Config.trendingTopic);
            sb.append("\n are ads disabled? ");
            sb.append(Config.adsDisabled);
            sb.append("\n house ads chances: ");
            sb.append(Config.houseAdsChance);
            sb.append(" \nInterstitial Networks are -> ");
            sb.append(Config.interstitialNetworks.toString());
            sb.append(" \n and Native Networks are: ");
            sb.append(Config.nativeNetworks.toString());
            sb.append("\nExtras enabled? -> ");
            sb.append(Config.extrasEnabled);
            sb.append(" - ");
            sb.append(Config.extraLink);
            Config.debugLog();
            App.preferencesEditor.putString(this.storedJsonKey, str).apply();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Config.debugLog();
            return false;
        }
    }
}
