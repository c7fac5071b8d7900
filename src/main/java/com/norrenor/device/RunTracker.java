/*
 * Keeps the first-run time and run count in package-named SharedPreferences and combines them with
 * network and OS checks. Each call to isEligible also counts as one more run.
 */
package com.norrenor.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class RunTracker {

    /**
     * Returns 0 if the package lookup fails.
     */
    public static long getFirstInstallTime(final Context context) {
        long installTime = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installTime;
    }

    public static int getDaysSinceFirstRun(final Context context) {
        long firstRunAt = -1;
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            firstRunAt = prefs.getLong("FirstRunAt", -1);
            if (firstRunAt < 0) {
                // On the first call the current time is stored, but this call still measures from
                // the install time, because firstRunAt stays -1 locally.
                prefs.edit().putLong("FirstRunAt", System.currentTimeMillis()).apply();
            }
        } catch (Exception ignored) {
        }
        long installTime = getFirstInstallTime(context);
        return TimeUtils.elapsedDays(firstRunAt < 0 ? installTime : firstRunAt);
    }

    public static int getRunCount(final Context context, final boolean increment) {
        int runNum = 1;
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The count starts at 1, so the first recordRun stores and returns 2.
            runNum = prefs.getInt("RunsCount", 1);
            if (increment) {
                runNum++;
                prefs.edit().putInt("RunsCount", runNum).apply();
            }
        } catch (Exception ignored) {
        }
        return runNum;
    }

    public static int recordRun(final Context context) {
        return getRunCount(context, true);
    }

    public static boolean isEligible(final Context context, int minDays, int minRunNum, String minVersion) {
        boolean connected = NetworkState.isNetworkConnected(context);
        int days = getDaysSinceFirstRun(context);
        // Incrementing here means every eligibility check raises the stored run count.
        int runNum = recordRun(context);
        return connected && days >= minDays && runNum >= minRunNum && AndroidVersion.compareVersion(minVersion) >= 0;
    }
}
