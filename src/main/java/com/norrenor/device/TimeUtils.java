/*
 * Gives time elapsed since a millisecond timestamp, with days counted as whole days and the
 * remainder dropped.
 */
package com.norrenor.device;

public final class TimeUtils {

    public static long elapsedMillis(final long fromTime) {
        return System.currentTimeMillis() - fromTime;
    }

    public static int elapsedDays(final long fromTime) {
        return (int) (elapsedMillis(fromTime) / (1000 * 60 * 60 * 24));
    }

}
