package com.norrenor.carsfortoddlers;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reads the Google Analytics hits that the app sends: in dry-run mode the library logs each hit
 * instead of sending it, from a thread of its own.
 */
final class Hits {

    /** Grants what Analytics needs to run, as the manifest would on a device, and sends nothing. */
    static void capture() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(application).setDryRun(true);
    }

    /** Waits until at least the given number of hits hold every part; fails after ten seconds. */
    static void await(int count, String... parts) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            ShadowLooper.idleMainLooper();
            if (count(parts) >= count) {
                return;
            }
            Thread.sleep(100);
        }
        fail(count + " hits with " + String.join(" and ", parts) + " expected, " + count(parts) + " sent");
    }

    private static int count(String... parts) {
        int found = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            boolean all = item.msg.contains("Would have sent hit");
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            found += all ? 1 : 0;
        }
        return found;
    }
}
