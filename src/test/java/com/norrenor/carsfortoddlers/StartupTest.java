/*
 * Starts the main screen under Robolectric and checks the start-up work: remote config values, the
 * banner's unit id, the grace period and lifecycle forwarding, the Play services update prompt,
 * screen-view hits and the house ad. Banner calls are recorded by a shadow, and the remote config
 * values come from a static map. Both are shared across tests, so @After empties them.
 */
package com.norrenor.carsfortoddlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrenor.carsforbabies.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads package is not part of the Android SDK, so it has to be instrumented before
 * ShadowBaseAdView can take the place of BaseAdView's methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartupTest.ShadowBaseAdView.class, instrumentedPackages = "com.google.android.gms.ads")
public class StartupTest {

    /**
     * The unit id that onCreate reads before any fetch completes, as the first two tests assert.
     */
    private static final String DEFAULT_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the calls that the banner gets from its activity, in place of the Ads SDK's work. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView", isInAndroidSdk = false)
    public static class ShadowBaseAdView extends ShadowViewGroup {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        public void resume() {
            calls.add("resume");
        }

        @Implementation
        public void pause() {
            calls.add("pause");
        }

        @Implementation
        public void destroy() {
            calls.add("destroy");
        }
    }

    @After
    public void emptyTheRemoteSide() {
        // REMOTE holds the values the remote side would serve. It is static, so a value one test
        // puts there would leak into the next test unless cleared.
        FirebaseRemoteConfig.REMOTE.clear();
        ShadowBaseAdView.calls.clear();
    }

    private static ViewGroup adWrapper(Activity activity) {
        return activity.findViewById(R.id.ll_ad_wrapper);
    }

    @Test
    public void remoteValuesComeFromTheDefaultsUntilFetchedAndActivated() {
        FirebaseRemoteConfig.REMOTE.put("admob_ad_unit_id_main_screen", "ca-app-pub-1111111111111111/1111111111");
        MainListActivity main = Robolectric.buildActivity(MainListActivity.class).setup().get();
        // onCreate read the default; the fetch completes after it
        assertEquals(DEFAULT_UNIT_ID, ((AdView) adWrapper(main).getChildAt(0)).getAdUnitId());

        // Idling lets the fetch complete and activate. The key placed in REMOTE then gives the
        // remote value, while the grace period, which REMOTE lacks, still gives its default "60".
        ShadowLooper.idleMainLooper();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("ca-app-pub-1111111111111111/1111111111", config.getString("admob_ad_unit_id_main_screen"));
        assertEquals("60", config.getString("admob_ad_grace_period_in_min"));
    }

    @Test
    public void bannerWithTheMainScreenUnitFollowsItsActivity() {
        // setup() runs create, start and resume, so the banner has already received "resume".
        ActivityController<MainListActivity> main = Robolectric.buildActivity(MainListActivity.class).setup();

        AdView ad = (AdView) adWrapper(main.get()).getChildAt(0);
        assertEquals(DEFAULT_UNIT_ID, ad.getAdUnitId());
        main.pause().stop().destroy();
        // stop adds nothing to the list, so only resume, pause and destroy reach the banner, in
        // this order.
        assertEquals(Arrays.asList("resume", "pause", "destroy"), ShadowBaseAdView.calls);
    }

    @Test
    public void noAdWhileTheGracePeriodRunsOrWhenAdsAreOff() {
        // This switch-off is fetched but not yet activated for the first start below.
        FirebaseRemoteConfig.REMOTE.put("admob_ad_show", "FALSE");
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed 59 minutes ago: 59*60*1000 = 3,540,000 ms is under the 60-minute grace period
        // of 3,600,000 ms, so isAdFree is true and no banner is added, although ads are still on.
        self.firstInstallTime = System.currentTimeMillis() - 59 * 60 * 1000L;
        assertEquals(0, adWrapper(Robolectric.buildActivity(MainListActivity.class).setup().get()).getChildCount());

        // The grace period is over, and the next start reads the activated admob_ad_show
        self.firstInstallTime = 0;
        ShadowLooper.idleMainLooper();
        assertEquals(0, adWrapper(Robolectric.buildActivity(MainListActivity.class).setup().get()).getChildCount());
    }

    @Test
    public void outdatedPlayServicesAskForAnUpdateAndACancelAsksToOpenTheAppAgain() throws Exception {
        Hits.capture();
        // Version 1 makes the installed Play services outdated, so start-up asks for an update.
        installGooglePackages(1);
        MainListActivity main = Robolectric.buildActivity(MainListActivity.class).setup().get();
        Hits.await(1, "el=Unsuccessful 2,");
        Hits.await(1, "el=Show_Update_Request_Dialog,");

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts the update activity for a result, which the test then answers
        // with a cancel.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // A cancelled update shows a toast asking the user to open the app again, and logs a
        // Didnt_Update hit.
        assertEquals(app.getString(R.string.msg_open_the_app_again), ShadowToast.getTextOfLatestToast());
        Hits.await(1, "el=Didnt_Update 0,");
    }

    @Test
    public void aScreenViewIsTrackedOnEveryResume() throws Exception {
        Hits.capture();
        // setup() resumes once and resume() resumes again, so two screen views are expected.
        Robolectric.buildActivity(MainListActivity.class).setup().pause().resume();

        Hits.await(2, "t=screenview");
    }

    @Test
    public void houseAdFitsItsImageToTheSizeAndAClickOpensTheStore() throws Exception {
        MainListActivity main = Robolectric.buildActivity(MainListActivity.class).setup().get();
        HouseAdExample.Listener wide = new HouseAdExample.Listener(), banner = new HouseAdExample.Listener();
        // The leaderboard request must get the wide image and the standard banner request the
        // banner image.
        HouseAdExample.requestBanner(main, AdSize.IAB_LEADERBOARD, wide);
        HouseAdExample.requestBanner(main, AdSize.BANNER, banner);

        assertEquals(R.drawable.im_house_ad_wide, imageOf(wide));
        assertEquals(R.drawable.im_house_ad_banner, imageOf(banner));

        banner.received.performClick();
        // A click reports these three events in this order and opens the store app's page.
        assertEquals(Arrays.asList("click", "present screen", "leave application"), banner.events);
        assertEquals("market://details?id=com.norrenor.carsforbabies", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static int imageOf(HouseAdExample.Listener listener) {
        ImageView image = (ImageView) ((ViewGroup) listener.received).getChildAt(0);
        // The shadow bitmap keeps the resource id it was decoded from, which is how the chosen
        // image is told apart.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Installs Play services and the Play Store, signed as Google signs them. */
    private void installGooglePackages(int playServicesVersion) throws Exception {
        // Reads the first entry of the signature array that the Play services client library keeps
        // in a static field. Signing the fake packages with those bytes lets them pass the
        // library's signature check.
        Field keys = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        keys.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) keys.get(null))[0]));
        // Both packages get the same version and signature, and are marked enabled.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = playServicesVersion;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }
}
