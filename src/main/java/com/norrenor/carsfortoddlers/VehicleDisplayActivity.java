/*
 * Reads one vehicle's images and sounds from parallel extras arrays at a shared index and hands
 * the images to the animation view. On each resume it plays the spoken name and then the sound,
 * and it frees both players on pause.
 */
package com.norrenor.carsfortoddlers;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrenor.carsforbabies.R;

/**
 * Shows the animated scene of the vehicle at the "position" extra, and plays its spoken name and
 * then its sound. The extras hold every per-vehicle array of MainListActivity.
 */
public class VehicleDisplayActivity extends AppCompatActivity {

    private int nameVoiceId;
    private int soundId;
    private MediaPlayer namePlayer;
    private MediaPlayer soundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_display);

        Bundle extras = getIntent().getExtras();
        // Every array below is read at this same index, so all of them must list the vehicles in
        // the same order.
        int p = extras.getInt("position");
        setTitle(extras.getIntArray("vehicleNameIDs")[p]);

        CarAnimationView animationView = (CarAnimationView) findViewById(R.id.car_animation_view);
        animationView.setResourceIds(extras.getIntArray("backgroundImageIDs")[p],
                extras.getIntArray("alternativeBackgroundImageIDs")[p],
                extras.getIntArray("backgroundNearImageIDs")[p],
                extras.getIntArray("vehicleImageIDs")[p],
                extras.getFloatArray("vehicleYPosPercent")[p]);
        // Only the resource ids are kept here; the players are built in onResume because onPause
        // releases them.
        nameVoiceId = extras.getIntArray("vehicleNameVoiceIDs")[p];
        soundId = extras.getIntArray("vehicleSoundIDs")[p];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MediaPlayer.create plays on the music stream
        namePlayer = MediaPlayer.create(this, nameVoiceId);
        soundPlayer = MediaPlayer.create(this, soundId);
        // Starting the sound from the name's completion plays it right after the name, not over
        // it.
        namePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                soundPlayer.start();
            }
        });
        namePlayer.start();
    }

    @Override
    protected void onPause() {
        // Both players are released on every pause and built again on the next resume, so coming
        // back to the screen replays the name and then the sound.
        namePlayer.release();
        soundPlayer.release();
        super.onPause();
    }
}
