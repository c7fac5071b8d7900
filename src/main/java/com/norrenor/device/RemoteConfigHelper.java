package com.norrenor.device;

import android.app.Activity;

import com.google.firebase.b.f;

public final class RemoteConfigHelper {

    /**
     * Applies settings and defaults, then fetches and activates the values on success. The cache
     * expiry is 0 when the settings flag reads true, otherwise 3600 seconds.
     */
    public static void fetchRemoteConfig(final Activity activity, final com.google.firebase.b.a config, int defaultsId) {
        f settings = new f.a()
                .a(false).a();
        config.a(settings);
        config.a(defaultsId);
        // values are cached for 60 minutes, in developer mode they are not cached
        long cacheExpiration = 3600;
        if (config.c().a().a()) {
            cacheExpiration = 0;
        }
        config.a(cacheExpiration).a(activity, new com.google.android.gms.c.a<Void>() {
            @Override
            public void a(final com.google.android.gms.c.e<Void> task) {
                if (task.a()) {
                    // after config data is successfully fetched, it must be activated before newly fetched
                    // values are returned

                    config.b();
                }
            }
        });
    }

}
