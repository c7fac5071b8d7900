/*
 * Tests the vehicle list and the vehicle scene under Robolectric. The list tests tap a row through
 * tapRow and check the intent it would start, and the scene tests start VehicleDisplayActivity
 * with that intent. The setup hook gives every media player a clip length, so the name clip and
 * then the sound clip can play under the shadow looper. The animation tests drive
 * CarAnimationView's surface callbacks by hand and check bitmap sizes and frame rate.
 */
package com.norrenor.carsfortoddlers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenor.carsforbabies.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {

    /**
     * Position of the ship in the list's adapter, used both as the row to tap and as the expected
     * intent extra.
     */
    private static final int SHIP = 22;

    /**
     * Filled in creation order, so the scene test reads the name player at index 0 and the sound
     * player at index 1.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void giveEveryClipALength() {
        // The host's part: Robolectric plays a clip only when it knows its length
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                    @Override
                    public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                        // Every clip lasts 500 ms with no preparation delay, whatever its source.
                        return new ShadowMediaPlayer.MediaInfo(500, 0);
                    }
                });
                players.add(shadow);
            }
        });
    }

    /**
     * Builds a fresh list activity on each call and returns the intent it would have started,
     * which Robolectric records instead of launching.
     */
    private Intent tapRow(int position) {
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // A null view is enough here; the row id passed equals the position.
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsEveryVehicleWithNameAndThumbnail() {
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);

        assertEquals(28, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list);
        TextView ship = (TextView) list.getAdapter().getView(SHIP, null, list);
        TextView last = (TextView) list.getAdapter().getView(27, null, list);
        assertEquals("Car", first.getText().toString());
        assertEquals("Ship", ship.getText().toString());
        assertEquals("Fighter Jet", last.getText().toString());
        // Index 0 of the compound drawables is the left one, the thumbnail beside the name.
        assertEquals(R.drawable.ic_ship, shadowOf(ship.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void tapOnRowStartsTheSceneOfThatVehicle() {
        Intent intent = tapRow(SHIP);

        assertEquals(VehicleDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SHIP, intent.getIntExtra("position", -1));
    }

    @Test
    public void sceneShowsTheShipAndPlaysItsNameThenItsSound() {
        ActivityController<VehicleDisplayActivity> scene =
                Robolectric.buildActivity(VehicleDisplayActivity.class, tapRow(SHIP)).setup();
        CarAnimationView view = scene.get().findViewById(R.id.car_animation_view);

        assertEquals("Ship", scene.get().getTitle().toString());
        assertEquals(R.drawable.im_sea_bg, view.backgroundId);
        assertEquals(0.3, view.carOffsetRatio, 1e-6);
        ShadowMediaPlayer name = players.get(0), sound = players.get(1);
        assertEquals(R.raw.vc_ship, name.getSourceResId());
        assertEquals(R.raw.snd_ship, sound.getSourceResId());
        // The name plays first while the sound waits, prepared but not started.
        assertEquals(ShadowMediaPlayer.State.STARTED, name.getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, sound.getState());

        // Advancing 600 ms passes the 500 ms clip length, so the name clip completes and the sound
        // starts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());

        // Pausing the scene must release both players, which leaves each in the END state.
        scene.pause();
        assertEquals(ShadowMediaPlayer.State.END, name.getState());
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    @Test
    public void animationScalesCarAndSceneToItsSurface() {
        VehicleDisplayActivity activity = Robolectric.buildActivity(VehicleDisplayActivity.class, tapRow(0)).setup().get();
        CarAnimationView view = activity.findViewById(R.id.car_animation_view);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // surfaceCreated must come before surfaceChanged, and the finally block destroys the
        // surface even when an assertion fails.
        view.surfaceCreated(holder);
        try {
            // The car is as wide against the surface as its 240 px image is against the 360 px
            // high road; the road keeps its aspect ratio at the surface height
            view.surfaceChanged(holder, 0, 800, 480);
            // 800 × 240 / 360 gives a width of 533, and the height of 267 keeps the car image's
            // own proportions.
            assertSize(533, 267, view.carBitmap);
            // The road image decodes at 640 × 360 (see the BitmapLoader test), so at a height of
            // 480 its width is 480 × 640 / 360 = 853.
            assertSize(853, 480, view.mainBitmap);
            assertSize(853, 480, view.secondaryBitmap);

            // On a low surface the car shrinks to 90 % of its height, and the road is stretched
            // to the surface width
            view.surfaceChanged(holder, 0, 800, 200);
            // 0.9 × 200 gives a height of 180, and the car's proportions then give a width of 359.
            assertSize(359, 180, view.carBitmap);
            assertSize(800, 200, view.mainBitmap);
        } finally {
            view.surfaceDestroyed(holder);
        }
    }

    @Test
    public void animationDrawsAtMostThirtyFramesPerSecond() throws Exception {
        VehicleDisplayActivity activity = Robolectric.buildActivity(VehicleDisplayActivity.class, tapRow(0)).setup().get();
        CarAnimationView view = activity.findViewById(R.id.car_animation_view);
        SurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        AtomicInteger frames = new AtomicInteger();
        // Forwards every call to the fake holder except lockCanvas, which counts one frame and
        // hands back an off-screen 800 × 480 canvas.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("lockCanvas")) return method.invoke(fake, args);
                    frames.incrementAndGet();
                    return canvas;
                });
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 800, 480);
        // The thread draws only in the running state.
        view.getThread().setState(CarAnimationView.AnimationThread.STATE_RUNNING);
        // The test sleeps in real time. At 30 frames per second, 500 ms allows about 15 frames,
        // and the bound of 20 leaves slack for timing jitter.
        Thread.sleep(500);
        // Destroying the surface stops drawing before the count is read.
        view.surfaceDestroyed(holder);
        assertTrue(frames.get() + " frames in 500 ms", frames.get() >= 1 && frames.get() <= 20);
    }

    @Test
    public void bitmapLoaderHalvesOnlyWhileBothSidesStayLargeEnough() {
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();

        // Halving 640 × 360 would give a width of 320, below the requested 321, so the image stays
        // full size.
        assertSize(640, 360, BitmapLoader.decodeScaledBitmap(resources, R.drawable.im_road_bg, 321, 180));
        // One halving gives 320 × 180, which still meets the request; a second halving would not,
        // so decoding stops there.
        assertSize(320, 180, BitmapLoader.decodeScaledBitmap(resources, R.drawable.im_road_bg, 320, 180));
    }

    /**
     * Comparing the two sizes as "WxH" strings makes a failure show both dimensions at once.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
