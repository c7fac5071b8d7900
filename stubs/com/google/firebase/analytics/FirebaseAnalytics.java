/*
 * Stand-in for Firebase Analytics, which is not served at a version that stands beside Play
 * services 8.4.0. The app only gets an instance; events go to Google Analytics.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
