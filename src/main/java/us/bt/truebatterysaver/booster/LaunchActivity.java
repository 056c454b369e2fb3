/*
 * Sets up the main screen and starts the app's background work. It clears an expired pro flag,
 * starts the ad setup and ServiceReceiver, ties each checkbox to a boolean preference, and fills
 * App.installedApps with the non-system apps shown in the list. It then starts a remote config
 * fetch on the shared RemoteConfig. The fetch reports back through the two ConfigCallback methods,
 * and only the finish shows an interstitial.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import us.bt.truebatterysaver.booster.ads.InterstitialAds;
import us.bt.truebatterysaver.booster.ads.RemoteConfig;

/**
 * Main screen: the settings ServiceReceiver reads, the apps spared at screen-off and the way to
 * remove ads. It starts the service, the ad SDKs and the remote config fetch.
 */
public class LaunchActivity extends Activity implements RemoteConfig.ConfigCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);

        // Pro lasts until the expiry time AdverDis stored.
        if (App.isPro(this) && System.currentTimeMillis() > App.preferences.getLong(App.expirationTimeKey, 0)) {
            // A missing expiry reads as 0, so a pro flag stored without any expiry is always
            // cleared here.
            App.preferencesEditor.putBoolean(App.isProKey, false).apply();
        }
        App.initAds(this);
        // This runs on every creation, so a recreated screen starts the service again; the service
        // needs no other start call from this screen.
        startService(new Intent(this, ServiceReceiver.class));

        // The defaults given here are what the boxes show before any value is stored: tray and
        // sound on, the rest off.
        bindSetting(R.id.mTray, App.trayKey, true);
        bindSetting(R.id.wifiState, "wifiState", false);
        bindSetting(R.id.dataState, "dataState", false);
        bindSetting(R.id.memoState, "memoState", false);
        bindSetting(R.id.unitf, "unitf", false);
        bindSetting(R.id.can_play_sound, "can_play_sound", true);
        findViewById(R.id.removeAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LaunchActivity.this, AdverDis.class));
            }
        });

        // The list is shared and static, so it is cleared first; otherwise a recreated activity
        // would add every app a second time.
        App.installedApps.clear();
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            // FLAG_SYSTEM is a bit in the flags mask, and a zero result keeps only apps without
            // it. Updated system apps still carry the bit, so they are left out too.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                App.installedApps.add(info);
            }
        }
        ListView appsList = findViewById(R.id.apps_list);
        appsList.setAdapter(new AppListAdapter(this, App.installedApps, getPackageManager()));

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // The instance is shared, so the last screen to set this field is the one told when a
        // fetch finishes.
        remoteConfig.callback = this;
        // ConfigFetchTask is an inner class, so it has to be created on the RemoteConfig instance
        // with a qualified new.
        remoteConfig.new ConfigFetchTask().execute();
    }

    /**
     * The box starts from the stored value, or from the default when none is stored. Every change
     * is written back at once, so the preference and the box stay in step.
     */
    private void bindSetting(int viewId, final String key, boolean defaultValue) {
        CheckBox checkBox = findViewById(viewId);
        checkBox.setChecked(App.preferences.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.preferencesEditor.putBoolean(key, isChecked).apply();
                // Unchecking the tray removes notifications that are already showing. Checking it
                // again posts nothing from here.
                if (key.equals(App.trayKey) && !isChecked) {
                    ServiceReceiver.cancelNotifications();
                }
            }
        });
    }

    @Override
    public void onFetchStart() {
    }

    @Override
    public void onFetchFinish() {
        // This runs after every fetch, failed ones included, and each time it shows a new
        // interstitial. The listener is empty, so nothing here waits for the ad to close.
        new InterstitialAds(this).start(this, new InterstitialAds.CompletionListener() {
            @Override
            public void onComplete() {
            }
        });
    }
}
