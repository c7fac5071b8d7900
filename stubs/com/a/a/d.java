/*
 * Stand-in for the crash reporter that the app calls under this name. The real one is not served
 * here: this one starts nothing and writes each caught exception that it is handed to the log.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public final class d {

    private static final String TAG = "CrashReporter";

    /** Starts the reporter for the app. */
    public static void a(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    /** Reports a caught exception. */
    public static void a(Throwable throwable) {
        Log.e(TAG, "caught exception", throwable);
    }
}
