package com.norrenor.carsfortoddlers;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norrenor.device.RunTracker;
import com.norrenor.device.TimeUtils;

/**
 * Puts a banner into a wrapper view of its activity's layout and forwards the activity's
 * resume, pause and destroy to it.
 */
public class AdController {

    /** The app-wide ads switch; AppBootstrap turns it on. */
    static boolean enabled = false;

    private final Activity activity;
    private final boolean showAds;
    private final int gracePeriodInMinutes;
    private AdView adView;

    public AdController(Activity activity, boolean showAds, int gracePeriodInMinutes) {
        this.activity = activity;
        this.showAds = showAds;
        this.gracePeriodInMinutes = gracePeriodInMinutes;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** No ads when they are switched off, or while the grace period since install runs. */
    public boolean isAdFree() {
        long sinceInstall = TimeUtils.elapsedMillis(RunTracker.getFirstInstallTime(activity));
        return !showAds || sinceInstall < gracePeriodInMinutes * 60 * 1000L;
    }

    public void loadAd(int wrapperViewId, String adUnitId) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        ((ViewGroup) activity.findViewById(wrapperViewId)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void resume() {
        if (adView != null)
            adView.resume();
    }

    public void pause() {
        if (adView != null)
            adView.pause();
    }

    public void destroy() {
        if (adView != null)
            adView.destroy();
    }
}
