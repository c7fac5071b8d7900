/*
 * Shows a list of vehicles for small children and, when one is tapped, starts
 * VehicleDisplayActivity with every vehicle's image, scene, position and sound resources plus the
 * tapped position. Per-vehicle data lives in parallel static arrays that share one index, so the
 * list fragment and the display screen agree on which vehicle a position means. onCreate sets up
 * analytics and remote configuration before it reads any remote value, then builds the list
 * fragment and the banner ad controller. The lifecycle callbacks forward resume, pause and destroy
 * to that controller. Google Play Services availability is checked before ads are loaded or
 * resumed, and each step of that check is logged as an analytics event.
 */
package com.norrenor.carsfortoddlers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrenor.carsforbabies.R;
import com.norrenor.device.RemoteConfigHelper;
import com.norrenor.device.RunTracker;

/**
 * Every per-vehicle array in this class must keep the same length (28) and the same order, because
 * one list position indexes all of them. For example, position 22 is the ship: im_ship, im_sea_bg,
 * near layer 0, vertical position 0.3f, snd_ship and vc_ship. Adding a vehicle means adding one
 * entry at the same index in every array.
 */
public class MainListActivity extends AppCompatActivity
        implements VehicleListFragment.VehicleSelectionListener {

    /** Name strings of all vehicles, in list order **/
    private static final int[] vehicleNameStringIDs = new int[] {
            R.string.car
            ,R.string.limousine
            ,R.string.taxi
            ,R.string.formula_1_car
            ,R.string.van
            ,R.string.bus
            ,R.string.school_bus
            ,R.string.semi_truck
            ,R.string.dump_truck
            ,R.string.tractor
            ,R.string.bulldozer
            ,R.string.loader
            ,R.string.excavator
            ,R.string.truck_crane
            ,R.string.forklift
            ,R.string.tank
            ,R.string.fire_truck
            ,R.string.police_car
            ,R.string.bicycle
            ,R.string.motorcycle
            ,R.string.race_motorcycle
            ,R.string.train
            ,R.string.ship
            ,R.string.ferry
            ,R.string.tanker_ship
            ,R.string.helicopter
            ,R.string.airplane
            ,R.string.fighter_jet
    };

    /** Thumbnail images shown in the vehicle list **/
    private static final int[] vehicleImageThumbIDs = new int[] {
            R.drawable.ic_car
            ,R.drawable.ic_limousine
            ,R.drawable.ic_taxi
            ,R.drawable.ic_formula_1_car
            ,R.drawable.ic_van
            ,R.drawable.ic_bus
            ,R.drawable.ic_school_bus
            ,R.drawable.ic_semi_truck
            ,R.drawable.ic_dump_truck
            ,R.drawable.ic_tractor
            ,R.drawable.ic_bulldozer
            ,R.drawable.ic_loader
            ,R.drawable.ic_excavator
            ,R.drawable.ic_truck_crane
            ,R.drawable.ic_forklift
            ,R.drawable.ic_tank
            ,R.drawable.ic_fire_truck
            ,R.drawable.ic_police_car

            ,R.drawable.ic_bicycle
            ,R.drawable.ic_motorcycle
            ,R.drawable.ic_race_motorcycle

            ,R.drawable.ic_train
            ,R.drawable.ic_ship
            ,R.drawable.ic_ferry
            ,R.drawable.ic_tanker
            ,R.drawable.ic_helicopter
            ,R.drawable.ic_airplane
            ,R.drawable.ic_fighter_jet
    };

    /** Vehicle images shown in the display scene **/
    private static final int[] vehicleImageIDs = new int[] {
            R.drawable.im_car
            ,R.drawable.im_limousine
            ,R.drawable.im_taxi
            ,R.drawable.im_formula_1_car
            ,R.drawable.im_van
            ,R.drawable.im_bus
            ,R.drawable.im_school_bus
            ,R.drawable.im_semi_truck
            ,R.drawable.im_dump_truck
            ,R.drawable.im_tractor
            ,R.drawable.im_bulldozer
            ,R.drawable.im_loader
            ,R.drawable.im_excavator
            ,R.drawable.im_truck_crane
            ,R.drawable.im_forklift
            ,R.drawable.im_tank
            ,R.drawable.im_fire_truck
            ,R.drawable.im_police_car

            ,R.drawable.im_bicycle
            ,R.drawable.im_motorcycle
            ,R.drawable.im_race_motorcycle

            ,R.drawable.im_train
            ,R.drawable.im_ship
            ,R.drawable.im_ferry
            ,R.drawable.im_tanker
            ,R.drawable.im_helicopter
            ,R.drawable.im_airplane
            ,R.drawable.im_fighter_jet
    };

    /** Vehicles can drive on one of these scenes**/
    private static final int[] backgroundImageIDs = new int[] {
            R.drawable.im_road_bg //Car Taxi
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_soil_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg

            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg
            ,R.drawable.im_road_bg

            ,R.drawable.im_soil_bg
            ,R.drawable.im_sea_bg
            ,R.drawable.im_sea_bg
            ,R.drawable.im_sea_bg
            ,R.drawable.im_sky_bg
            ,R.drawable.im_sky_bg
            ,R.drawable.im_sky_bg
    };

    /** Vehicles can drive on one of these scenes**/
    private static final int[] alternativeBackgroundImageIDs = new int[] {
            R.drawable.im_road_simple_bg //Car Taxi
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg

            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg
            ,R.drawable.im_road_simple_bg

            ,R.drawable.im_soil_simple_bg
            ,R.drawable.im_sea_simple_bg
            ,R.drawable.im_sea_simple_bg
            ,R.drawable.im_sea_simple_bg
            ,R.drawable.im_sky_simple_bg
            ,R.drawable.im_sky_simple_bg
            ,R.drawable.im_sky_simple_bg
    };

    /** Near background layer of each scene, 0 where there is none **/
    private static final int[] backgroundNearImageIDs = new int[] {
            R.drawable.im_road_near_bg //Car Taxi
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_soil_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg

            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg
            ,R.drawable.im_road_near_bg

            ,R.drawable.im_soil_near_bg
            ,0
            ,0
            ,0
            ,0
            ,0
            ,0
    };

    /** Set the suitableVehicleYPos for every vehicle **/
    private static final float[] vehicleYPosPercent = new float[] {
            0.1f //Car Taxi
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f //tractor
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f
            ,0.1f //train

            ,0.3f //water
            ,0.3f
            ,0.3f
            ,0.6f //sky
            ,0.6f
            ,0.6f
    };

    /** Sound played for each vehicle **/
    private static final int[] vehicleSoundIDs = new int[] {
            R.raw.snd_car
            ,R.raw.snd_limousine
            ,R.raw.snd_taxi
            ,R.raw.snd_formula_1_car
            ,R.raw.snd_van
            ,R.raw.snd_bus
            ,R.raw.snd_school_bus
            ,R.raw.snd_semi_truck
            ,R.raw.snd_dump_truck
            ,R.raw.snd_tractor
            ,R.raw.snd_bulldozer
            ,R.raw.snd_loader
            ,R.raw.snd_excavator
            ,R.raw.snd_truck_crane
            ,R.raw.snd_forklift
            ,R.raw.snd_tank
            ,R.raw.snd_fire_truck
            ,R.raw.snd_police_car
            ,R.raw.snd_bicycle
            ,R.raw.snd_motorcycle
            ,R.raw.snd_race_motorcycle
            ,R.raw.snd_train
            ,R.raw.snd_ship
            ,R.raw.snd_ferry
            ,R.raw.snd_tanker_ship
            ,R.raw.snd_helicopter
            ,R.raw.snd_airplane
            ,R.raw.snd_fighter_jet
    };

    /** Voice clip speaking the name of each vehicle **/
    private static final int[] vehicleNameVoiceIDs = new int[] {
            R.raw.vc_car
            ,R.raw.vc_limousine
            ,R.raw.vc_taxi
            ,R.raw.vc_formula_1_car
            ,R.raw.vc_van
            ,R.raw.vc_bus
            ,R.raw.vc_school_bus
            ,R.raw.vc_truck
            ,R.raw.vc_dump_truck
            ,R.raw.vc_tractor
            ,R.raw.vc_bulldozer
            ,R.raw.vc_loader
            ,R.raw.vc_excavator
            ,R.raw.vc_truck_crane
            ,R.raw.vc_forklift
            ,R.raw.vc_tank
            ,R.raw.vc_fire_truck
            ,R.raw.vc_police_car
            ,R.raw.vc_bicycle
            ,R.raw.vc_motorcycle
            ,R.raw.vc_sports_bike
            ,R.raw.vc_train
            ,R.raw.vc_ship
            ,R.raw.vc_ferry
            ,R.raw.vc_tanker
            ,R.raw.vc_helicopter
            ,R.raw.vc_airplane
            ,R.raw.vc_jet_fighter
    };

    /**
     * Created only when onCreate runs with no saved state. After the activity is recreated from
     * saved state it stays null, so every use below is guarded by a null check.
     */
    private AdController adController = null;
    private final int adWrapperViewId = R.id.ll_ad_wrapper;

    /**
     * Shared by onResume and trackEvent; both fetch it again from Analytics before sending, so it
     * never has to be set up in advance.
     */
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Assigned in onCreate before any remote value is read. onCreateOptionsMenu relies on that,
     * because the framework calls it only after onCreate.
     */
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are resumed only when a controller exists, ads are globally enabled, the user is not
        // ad-free and the Play Services check passes. That check can show an update dialog or
        // finish the activity, so it runs on every resume where ads apply.
        if (adController != null && AdController.isEnabled() && !adController.isAdFree()) {
            if (checkPlayServices()) {
                adController.resume();
            }
        }

        // The tracker is fetched again on every resume rather than cached from onCreate.
        tracker = Analytics.getInstance().getTracker(Analytics.TrackerId.APP);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        // The controller is paused before the superclass pause runs, mirroring the resume order
        // where the superclass runs first.
        if (adController != null)
            adController.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the activity is torn down. It is skipped when the
        // controller was never built because the activity was recreated.
        if (adController != null)
            adController.destroy();

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.a.a.d.a(this);

        // Init the app
        AppBootstrap.init();

        // Initialize the trackers
        Analytics.initialize(getApplication());
        // Kept as a field alongside the Google Analytics tracker initialised on the line above.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The window background is set before the layout is inflated so the fragment container
        // shows that colour while it is still empty.
        getWindow().setBackgroundDrawableResource(R.color.color_background_window);


        setContentView(R.layout.activity_main_list);

        // Get the Firebase dynamic configuration
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults from the XML resource are registered before any getString call below, so the
        // remote keys read later resolve to a default when no fetched value exists.
        RemoteConfigHelper.fetchRemoteConfig(this, remoteConfig, R.xml.remote_config_defaults);

        // The list fragment is added only on first creation, because the fragment manager restores
        // it after recreation. The ad setup in this block is skipped in that case too.
        if (savedInstanceState == null) {
            // Create a VehicleListFragment with the
            // list of vehicle names that will populate the list
            VehicleListFragment listFragment = new VehicleListFragment();

            // The list only needs the names and thumbnails. The full resource set is sent later,
            // in showVehicleDetails.
            Bundle listBundle = new Bundle();
            listBundle.putIntArray("vehicleNameIDs", vehicleNameStringIDs);
            listBundle.putIntArray("vehicleImageThumbIDs", vehicleImageThumbIDs);

            //Configure the list view
            listFragment.setArguments(listBundle);

            // Put the list fragment into its container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, listFragment)
                    .commit();

            // The AdMob app id comes from remote configuration, so it must be present in the
            // defaults or in a fetched value.
            MobileAds.initialize(getApplicationContext(), remoteConfig.getString("admob_app_id"));

            //ad controller
            String admob_ad_show;
            // Ads default to shown. Only an exact "true" or "false", ignoring case, overrides
            // that, so a value like "yes" leaves ads on.
            boolean ad_show_status = true;
            admob_ad_show = remoteConfig.getString("admob_ad_show");

            if (admob_ad_show.equalsIgnoreCase("true") || admob_ad_show.equalsIgnoreCase("false"))
                ad_show_status = Boolean.parseBoolean(admob_ad_show);
            // The grace period is read in minutes. The remote string must parse as a decimal int,
            // or Integer.parseInt throws and onCreate fails.
            int adGracePeriod = Integer.parseInt(remoteConfig.getString("admob_ad_grace_period_in_min"));
            adController = new AdController(this, ad_show_status, adGracePeriod);

            // The same three conditions as in onResume gate the first load. A failed Play Services
            // check here means no ad is loaded in this creation.
            if (AdController.isEnabled() && !adController.isAdFree() && checkPlayServices()) {
                // The banner goes into the ll_ad_wrapper view of the inflated layout. The unit id
                // for the main screen is taken from remote configuration.
                adController.loadAd(R.id.ll_ad_wrapper, remoteConfig.getString("admob_ad_unit_id_main_screen"));
            }

            // The hardware volume keys then adjust the music stream, which vehicle sounds are
            // expected to use, instead of the ringer.
            setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void showVehicleDetails(int position) {

        // Create a bundle with vehicle image, background and sound IDs
        Bundle selectedVehicleData = new Bundle();
        // The display activity receives every full array plus this index and picks entries itself.
        // For example, position 25 selects im_helicopter, im_sky_bg, near layer 0 and a vertical
        // position of 0.6f.
        selectedVehicleData.putInt("position", position);
        selectedVehicleData.putIntArray("vehicleNameIDs", vehicleNameStringIDs);
        selectedVehicleData.putIntArray("vehicleImageIDs", vehicleImageIDs);
        selectedVehicleData.putIntArray("backgroundImageIDs", backgroundImageIDs);
        selectedVehicleData.putIntArray("alternativeBackgroundImageIDs", alternativeBackgroundImageIDs);
        selectedVehicleData.putIntArray("backgroundNearImageIDs", backgroundNearImageIDs);

        // The vertical position is a fraction, not pixels. Road, soil and rail vehicles use 0.1f,
        // water vehicles 0.3f and aircraft 0.6f.
        selectedVehicleData.putFloatArray("vehicleYPosPercent", vehicleYPosPercent);
        selectedVehicleData.putIntArray("vehicleSoundIDs", vehicleSoundIDs);
        selectedVehicleData.putIntArray("vehicleNameVoiceIDs", vehicleNameVoiceIDs);

        // Create an Intent to launch the display scene Activity
        Intent showDetailIntent = new Intent(this, VehicleDisplayActivity.class);
        showDetailIntent.putExtras(selectedVehicleData);

        // Launch the display scene Activity
        startActivity(showDetailIntent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The feedback menu appears only when the show_menu resource is true and RunTracker
        // approves, given the remote wait in days, the wait in launches and the minimum version.
        // Both numeric values must parse as ints or menu creation throws.
        if(getResources().getBoolean(R.bool.show_menu) && RunTracker.isEligible(
                getApplicationContext(),
                Integer.parseInt(remoteConfig.getString("feedback_wait_days_since_first_run")),
                Integer.parseInt(remoteConfig.getString("feedback_wait_launches_since_first_run")),
                remoteConfig.getString("feedback_only_since_version"))
                ) {
            inflater.inflate(R.menu.menu_common, menu);
        }
        // When the conditions fail, no menu is inflated and the superclass result is returned, so
        // the action bar stays empty.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Handle action bar item clicks here.
        switch (mi.getItemId()) {
            // Only the rate action is handled here. Every other item falls through to the
            // superclass.
            case R.id.action_rate:
                openFeedback();
                return true;
        }
        return super.onOptionsItemSelected(mi);
    }

    private void openFeedback(){
        Intent intent = new Intent(this, FeedbackActivity.class);
        // The feedback screen opens without a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Check the device's Google Play Services. If the installed version
     * needs an update, display a dialog that asks the user to update it.
     */
    private boolean checkPlayServices() {
        // The check can be switched off by a resource flag

        if(getResources().getBoolean(R.bool.gps_check_ver_ask_update) == false)
            return true;

        // Only runs when the gps_check_ver_ask_update resource flag is true. Otherwise the method
        // has already returned true without touching Play Services.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any non-success code is logged with its number appended, e.g. "Unsuccessful " followed
        // by the code. Only the version-update-required code goes on to block the caller; every
        // other failure still returns true.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Track the failed availability check
            trackEvent("GooglePlayServices", "Availability_Check", "Unsuccessful "+ resultCode, -1);

            // Only an outdated version blocks the caller
            if (resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                return true;

            // A recoverable error gets the installed Play Services version logged and an update
            // dialog. An unrecoverable one shows a toast and closes the activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                trackEvent("GooglePlayServices", "Version", getPlayServicesVersion(), -1);

                showPlayServicesUpdateDialog(resultCode);
            } else {
                Toast.makeText(this, getString(R.string.msg_device_not_supported), Toast.LENGTH_LONG).show();
                finish();
            }
            // Returning false makes onCreate skip loading the ad and onResume skip resuming it.
            return false;
        }
        else{
            trackEvent("GooglePlayServices", "Availability_Check", "Succesful", -1);

        }
        // Reached both on success and when the flag disables the check, meaning ads may proceed.
        return true;
    }

    /**
     * Ties the update dialog to its result in onActivityResult. Any other request code is passed
     * to the superclass.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;

    private void showPlayServicesUpdateDialog(int resultCode) {

        // The dialog request is logged before the dialog is shown, so it is counted even if
        // showing fails.
        trackEvent("GooglePlayServices", "Update", "Show_Update_Request_Dialog", -1);

        GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                PLAY_SERVICES_RESOLUTION_REQUEST)
                .show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        switch (requestCode) {
            case PLAY_SERVICES_RESOLUTION_REQUEST:
                // A cancelled update only shows a hint to reopen the app. Nothing is retried here;
                // the next onResume runs the check again.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(
                            this,
                            getString(R.string.msg_open_the_app_again),
                            Toast.LENGTH_SHORT).show();
                    trackEvent("GooglePlayServices", "Update", "Didnt_Update "+ resultCode, -1);
                }
                else{
                    // Any result other than cancelled is logged as updated, with the raw result
                    // code appended.
                    trackEvent("GooglePlayServices", "Update", "Did_Update "+ resultCode, -1);

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns the versionName of the Play Services package, "Not found" when the package is
     * absent, and an empty string when no package info comes back.
     */
    private String getPlayServicesVersion(){
        String versionName = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
            if (pinfo != null){
                versionName = pinfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            versionName = "Not found";
        }

        return  versionName;
    }

    /**
     * A negative value means the caller gave none. It is then replaced by the whole hours since
     * the first-run time that RunTracker stores under "FirstRunAt".
     */
    private void trackEvent(String category, String action, String desc, long value){
        // Use the hours elapsed since the app first ran when no value is given
        if(value < 0) {
            // The preferences file is named after the package. A missing key yields -1, which
            // fails the check below, so the value stays negative.
            long firstRunAt = getSharedPreferences(getPackageName(),
                    MODE_PRIVATE).getLong("FirstRunAt", -1);

            // Integer division drops partial hours. A first run 90 minutes ago gives 5,400,000 /
            // 3,600,000 = 1; a stored time in the future leaves the value unchanged.
            long now = System.currentTimeMillis();

            if (firstRunAt >= 0 && firstRunAt < now)
                value = (now - firstRunAt) / (1000l * 60 * 60);
        }


        // Then track it in Google Analytics
        tracker = Analytics.getInstance().getTracker(Analytics.TrackerId.APP);
        // The value sent here is the caller's own unless it was negative and a usable first-run time
        // was found. The tracker is fetched again for every event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(desc)
                .setValue(value)
                .build()
        );
    }
}
