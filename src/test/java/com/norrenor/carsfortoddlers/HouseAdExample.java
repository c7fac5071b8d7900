package com.norrenor.carsfortoddlers;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * An example, not a test: does the Ads SDK's part for the house ad. It creates the custom event by
 * its name, as the SDK does, asks it for a 320x50 and a 728x90 banner, and writes each view that
 * it receives to target/house-ad-WxH.png. The README's command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdExample {

    /** The SDK's listener: keeps the view received and the names of the events reported. */
    static class Listener implements CustomEventBannerListener {
        View received;
        final List<String> events = new ArrayList<>();

        @Override public void onReceivedAd(View view) { received = view; }
        @Override public void onClick() { events.add("click"); }
        @Override public void onFailedToReceiveAd() { events.add("failed"); }
        @Override public void onPresentScreen() { events.add("present screen"); }
        @Override public void onDismissScreen() { events.add("dismiss screen"); }
        @Override public void onLeaveApplication() { events.add("leave application"); }
    }

    /** Creates the custom event by its name and requests a banner of the given size. */
    static void requestBanner(Activity activity, AdSize size, Listener listener) throws Exception {
        CustomEventBanner banner = (CustomEventBanner)
                Class.forName("com.norrenor.carsfortoddlers.AdsManagerCustomAd").newInstance();
        banner.requestBannerAd(listener, activity, "house_ad", null, size, null, null);
    }

    @Test
    public void writeBanners() throws Exception {
        Activity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        for (AdSize size : new AdSize[]{AdSize.BANNER, AdSize.IAB_LEADERBOARD}) {
            Listener listener = new Listener();
            requestBanner(activity, size, listener);
            int width = size.getWidthInPixels(activity), height = size.getHeightInPixels(activity);
            View ad = listener.received;
            ad.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            ad.layout(0, 0, width, height);
            Start.writePng(ad, "target/house-ad-" + width + "x" + height + ".png");
        }
    }
}
