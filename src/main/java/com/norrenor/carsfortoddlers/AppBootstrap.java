package com.norrenor.carsfortoddlers;

/**
 * App-wide set-up that runs before anything else in the main screen's onCreate.
 */
public final class AppBootstrap {

    public static void init() {
        // Ads are switched on for the whole app here and nowhere else
        AdController.enabled = true;
    }
}
