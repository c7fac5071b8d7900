package com.norrenor.carsfortoddlers;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norrenor.carsforbabies.R;

/**
 * Holds the app's Google Analytics tracker. initialize is called from every onCreate of the main
 * screen; the tracker is made once for each application, from the tracking id resource.
 */
public final class Analytics {

    public enum TrackerId {
        APP
    }

    private static Analytics instance;

    private final Application application;
    private Tracker appTracker;

    private Analytics(Application application) {
        this.application = application;
    }

    public static synchronized void initialize(Application application) {
        if (instance == null || instance.application != application) {
            instance = new Analytics(application);
        }
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized Tracker getTracker(TrackerId id) {
        if (appTracker == null) {
            appTracker = GoogleAnalytics.getInstance(application)
                    .newTracker(application.getString(R.string.ga_tracking_id));
        }
        return appTracker;
    }
}
