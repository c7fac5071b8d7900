package com.norrenor.device;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class RemoteConfigHelper {

    /**
     * Applies settings and defaults, then fetches and activates the values on success. The cache
     * expiry is 0 when the settings flag reads true, otherwise 3600 seconds.
     */
    public static void fetchRemoteConfig(final Activity activity, final FirebaseRemoteConfig config, int defaultsId) {
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        config.setConfigSettings(settings);
        config.setDefaults(defaultsId);
        // values are cached for 60 minutes, in developer mode they are not cached
        long cacheExpiration = 3600;
        if (config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        config.fetch(cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(final Task<Void> task) {
                if (task.isSuccessful()) {
                    // after config data is successfully fetched, it must be activated before newly fetched
                    // values are returned

                    config.activateFetched();
                }
            }
        });
    }

}
