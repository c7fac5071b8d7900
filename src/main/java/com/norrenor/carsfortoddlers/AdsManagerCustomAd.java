/*
 * Supplies a banner of its own for AdMob custom-event mediation. requestBannerAd builds an image
 * view sized to the requested ad, attaches a click handler and hands the view to the listener at
 * once. getCustomAdView picks a drawable from a resource array by the banner's shape and wraps it
 * in a centred container. A click reports click, present-screen and leave-application to the
 * listener, then opens the store page for a package id read from resources.
 */
package com.norrenor.carsfortoddlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.norrenor.carsforbabies.R;

public class AdsManagerCustomAd implements CustomEventBanner {

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener,
                                final Activity activity,
                                String label,
                                String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Object customEventExtra) {

        // The target package comes from a string resource; serverParameter and label are not read.
        final String packageName = activity.getResources().getString(R.string.admob_ad_alt_ad_uri_id);

        // AdSize gives device pixels, so the same banner size yields larger bitmaps on denser
        // screens.
        int adWidth = adSize.getWidthInPixels(activity.getBaseContext());
        int adHeight = adSize.getHeightInPixels(activity.getBaseContext());

        View customAdView = getCustomAdView(activity, adWidth, adHeight);
        customAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The listener callbacks have their own try block, so a failure there still
                    // lets the store page open below.
                    listener.onClick();
                    listener.onPresentScreen();
                    listener.onLeaveApplication();
                } catch (Exception e) {
                    com.a.a.d.a(e);
                }

                try {
                    // The market scheme needs a store app; when none handles it,
                    // ActivityNotFoundException switches to the web page for the same id.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    // Google Play not installed on device, open in web browser instead
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // getCustomAdView returns a container even when loading the image failed, so every request
        // ends here as a received ad.
        listener.onReceivedAd(customAdView);
    }

    @Override
    public void destroy() {
    }

    /**
     * The wide drawable at index 0 is used only when the array has at least two entries, the
     * height is 96 px or less, and the width is at least eight times the height, e.g. 728x90.
     * Otherwise the second drawable, made for a standard banner such as 320x50, is decoded.
     */
    public static View getCustomAdView(Activity activity, int adWidth, int adHeight) {
        LinearLayout container = new LinearLayout(activity);
        // Cast to double before dividing, since integer division would turn 728/90 into 8 and
        // 300/50 into 6, losing the fraction that the ratio test below compares.
        double ratio = (double) adWidth / adHeight;
        try {
            ImageView adImage = new ImageView(activity);
            TypedArray sourceDrawables = activity.getResources().obtainTypedArray(R.array.admob_ad_alt_ad_resource_ids);
            // Index 1 is the default. getResourceId returns 0 when the array has no such entry.
            int adResourceId = sourceDrawables.getResourceId(1, 0);
            if (sourceDrawables.length() >= 2 && adHeight <= 96 && ratio >= 8) {
                // use wide ad
                adResourceId = sourceDrawables.getResourceId(0, 0);
            }
            // The TypedArray is recycled once the id is read, before decoding, and is not used
            // after this line.
            sourceDrawables.recycle();
            adImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), adResourceId));
            // CENTER_INSIDE only shrinks the bitmap, keeping its aspect, so it fits within adWidth
            // by adHeight without cropping.
            adImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            adImage.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adWidth, adHeight);
            adImage.setLayoutParams(layoutParams);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            container.setBackgroundResource(R.drawable.ad_background);
            container.addView(adImage);
        } catch (Exception e) {
            com.a.a.d.a(e);
        }
        // If anything above threw, the container is returned without the image or background.
        return container;
    }

}
