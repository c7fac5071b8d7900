/*
 * Turns Android release strings into floats and compares a given version with the device's own
 * release.
 */
package com.norrenor.device;

import android.os.Build;

public final class AndroidVersion {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Keeps the major number plus only the first digit after the first dot, times 0.1: "4.4.2"
     * gives 4.4, "4.10" gives 4.1 and "10" gives 10. A string that does not parse gives 1.
     */
    public static float parseVersion(final String version) {
        float number = 0;
        int dotIndex = version.indexOf(".");
        try {
            if (dotIndex > 0) {
                number = Integer.parseInt(version.substring(0, dotIndex));
                if (version.length() > dotIndex + 1) {
                    number += 0.1F * Integer.parseInt(version.substring(
                            dotIndex + 1, dotIndex + 2));
                }
            } else {
                number = Integer.parseInt(version);
            }
        } catch (NumberFormatException ignored) {
            number = 1;
        }
        return number;
    }

    /**
     * Returns 1 if the device is newer than the given version, 0 if equal and -1 if older.
     */
    public static int compareVersion(final String version) {
        float osVer = parseVersion(version);
        float sysVer = parseVersion(getSystemVersion());
        if (sysVer > osVer) {
            return 1;
        } else if (sysVer == osVer) {
            return 0;
        }
        return -1;
    }

}
