package com.norrenor.carsfortoddlers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norrenor.carsforbabies.R;

public class CarAnimationView extends SurfaceView implements SurfaceHolder.Callback {

    Bitmap mainBitmap = null;
    Bitmap secondaryBitmap = null;
    Bitmap carBitmap = null;
    double carOffsetRatio = 0;
    int backgroundId = 0;
    private int fallbackBackgroundId = 0;
    private int secondaryBackgroundId = 0;
    private int carResId = 0;
    private AnimationThread thread;
    double scale = 1.0d;

    public CarAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setResourceIds(int mainResId, int fallbackResId, int secondaryResId, int carResId, float carOffsetRatio) {
        this.backgroundId = mainResId;
        this.fallbackBackgroundId = fallbackResId;
        this.secondaryBackgroundId = secondaryResId;
        this.carResId = carResId;
        this.carOffsetRatio = carOffsetRatio;
    }

    /**
     * The car width is the car image width divided by the background image height, times the
     * surface width. The car height keeps the car image's own aspect ratio.
     */
    private void loadBitmaps(int width, int height) {
        Resources resources = getContext().getResources();

        int[] backgroundDimensions = BitmapLoader.getImageSize(resources, backgroundId);
        int[] carImageDimensions = BitmapLoader.getImageSize(resources, carResId);
        int backgroundHeight = backgroundDimensions[1];
        int carImageWidth = carImageDimensions[0];
        int carImageHeight = carImageDimensions[1];

        // scale is kept and reused by resize to size the car again for new surface dimensions.
        scale = (double) carImageWidth / backgroundHeight;
        double carWidth = scale * width;
        double carHeight = (double) carImageHeight / carImageWidth * width * scale;

        // scale down car image height (with proportionate width) so it does not overlap background
        if (height - height * .1 <= carHeight) {
            double shrinkageRatio = (height - height * .1) / carHeight;
            carWidth *= shrinkageRatio;
            carHeight *= shrinkageRatio;
        }

        // The car is decoded before the background, so an OutOfMemoryError here is not caught.
        carBitmap = BitmapLoader.decodeScaledBitmap(resources, carResId, (int) Math.round(carWidth), (int) Math.round(carHeight));

        try {
            // try using the image as is
            mainBitmap = BitmapLoader.decodeScaledBitmap(resources, backgroundId, width, height);
        } catch (OutOfMemoryError ex) {
            // the original image is too large, so load the fallback image instead
            mainBitmap = BitmapLoader.decodeScaledBitmap(resources, fallbackBackgroundId, width, height);
        }

        try {
            if (secondaryBackgroundId != 0) {
                secondaryBitmap = BitmapLoader.decodeScaledBitmap(resources, secondaryBackgroundId, width, height);
            } else {
                secondaryBitmap = null;
            }
        } catch (OutOfMemoryError ex) {
            // the image is too large, so don't show the secondary image
            secondaryBitmap = null;
        }
    }

    /**
     * Losing focus pauses drawing, and regaining it resumes. If focus returns before the surface
     * creates the thread, the null pointer is caught and logged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
            if (!hasWindowFocus) {
                if (thread != null) thread.pause();
            } else {
                thread.setState(AnimationThread.STATE_RUNNING);
            }
        } catch (NullPointerException ex) {
            com.a.a.d.a(ex);
        }
    }

    AnimationThread getThread() {
        return thread;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Bitmaps are loaded only once. Later size changes rescale the existing bitmaps in resize
        // instead of decoding again.
        if (mainBitmap == null || carBitmap == null) {
            loadBitmaps(width, height);
        }
        if (thread != null) {
            thread.resize(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isInEditMode()) {
            // A fresh thread is created for each surface, since a Thread can be started only once.
            thread = new AnimationThread(holder);
            thread.setRunning(true);
            thread.start();
            // The state only becomes running if both bitmaps are already loaded, so this can be a
            // no-op until focus returns.
            thread.setState(AnimationThread.STATE_RUNNING);
        }
    }

    /**
     * Blocks until the drawing thread exits so that it never touches the surface after it is
     * destroyed. Interrupts are ignored and the join is retried.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Thread to control frame rate and drawing for animated view.
     */
    class AnimationThread extends Thread {

        public static final int STATE_RUNNING = 1;
        private SurfaceHolder holder;
        private volatile boolean running = false;
        private int state;
        private int backgroundOffsetX = 0;
        private int secondaryOffsetX = 0;

        AnimationThread(SurfaceHolder surfaceHolder) {
            holder = surfaceHolder;
            // Starts in a non-running state, so no frame is drawn until setState succeeds.
            state = -1;
        }

        private void drawFrame(Canvas canvas) {
            if (state == STATE_RUNNING) {
                drawScene(canvas);
            }
        }

        /**
         * The main background scrolls 2 px per frame and the secondary 4 px, so the nearer layer
         * moves faster. Each layer is drawn twice end to end so that no gap shows.
         */
        private void drawScene(Canvas canvas) {
            backgroundOffsetX -= 2;
            secondaryOffsetX -= 4;

            // For example, a 1000 px wide bitmap at offset -300 gives a margin of 700, which is
            // where the adjacent copy starts.
            int marginX = mainBitmap.getWidth() - (-backgroundOffsetX);
            if (marginX <= 0) {
                // The first image has scrolled completely out of view,
                // so start again from the beginning so the scrolling
                // continues uninterrupted.
                backgroundOffsetX = 0;
                canvas.drawBitmap(mainBitmap, backgroundOffsetX, 0, null);
            } else {
                // The first image is still at least partially in view, so
                // show it as well as an adjacent copy
                canvas.drawBitmap(mainBitmap, backgroundOffsetX, 0, null);
                canvas.drawBitmap(mainBitmap, marginX, 0, null);
            }

            if (secondaryBitmap != null) {
                marginX = secondaryBitmap.getWidth() - (-secondaryOffsetX);
                if (marginX <= 0) {
                    // The first image has scrolled completely out of view,
                    // so start again from the beginning so the scrolling
                    // continues uninterrupted.
                    secondaryOffsetX = 0;
                    canvas.drawBitmap(secondaryBitmap, secondaryOffsetX, 0, null);
                } else {
                    // The first image is still at least partially in view, so
                    // show it as well as an adjacent copy
                    canvas.drawBitmap(secondaryBitmap, secondaryOffsetX, 0, null);
                    canvas.drawBitmap(secondaryBitmap, marginX, 0, null);
                }
            }

            // The car is centred horizontally. Its bottom is raised above the canvas bottom by
            // carOffsetRatio of the background height.
            int xp = canvas.getWidth() / 2 - carBitmap.getWidth() / 2;
            int yp = (int) Math.round(canvas.getHeight() - carBitmap.getHeight() - mainBitmap.getHeight() * carOffsetRatio);
            if (yp < 0) {
                // not enough room for the car above the offset,
                // put car just below the top of the canvas
                yp = (int) Math.round(canvas.getHeight() * .01);
            }

            canvas.drawBitmap(carBitmap, xp, yp, null);
        }

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // on API 17 and 18 wait half a second before starting the animation
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The target is 30 frames per second, with 33 ms per frame after integer division.
            long ticksPS = 1000 / 30;
            long startTime;
            long sleepTime;
            while (running) {
                Canvas c = null;
                if (state == STATE_RUNNING) {
                    startTime = System.currentTimeMillis();
                    try {
                        // lockCanvas can return null when the surface is not ready. The frame is
                        // then skipped, but unlockCanvasAndPost runs only when a canvas was
                        // obtained.
                        c = holder.lockCanvas();
                        if (c != null) {
                            // The holder lock keeps resize from swapping bitmaps while a frame is
                            // drawn.
                            synchronized (holder) {
                                drawFrame(c);
                            }
                        }
                    } catch (Exception ex) {
                        com.a.a.d.a(ex);
                    } finally {
                        if (c != null) {
                            try {
                                holder.unlockCanvasAndPost(c);
                            } catch (Exception ex) {
                                com.a.a.d.a(ex);
                            }
                        }
                    }

                    sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
                    // The sleep is skipped when the frame overran (negative).
                    if (sleepTime >= 0) {
                        try {
                            sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        void setRunning(boolean b) {
            running = b;
        }

        void setState(int state) {
            synchronized (holder) {
                setStateInternal(state, null);
            }
        }

        private void setStateInternal(int state, CharSequence message) {
            synchronized (holder) {
                // Switching to running is refused until both bitmaps exist, since drawScene
                // dereferences them.
                if (state != STATE_RUNNING || (mainBitmap != null && carBitmap != null)) {
                    if (this.state != state) {
                        this.state = state;
                    }
                }
            }
        }

        /**
         * Rescales the car and backgrounds for the new surface size using the scale saved in
         * loadBitmaps. The car is resampled from its current bitmap, so repeated resizes compound
         * the quality loss.
         */
        void resize(int width, int height) {
            synchronized (holder) {
                double carScale = (double) carBitmap.getHeight() / carBitmap.getWidth();
                double carWidth = scale * width;
                double carHeight = carScale * width * scale;

                // scale down car image height (with proportionate width) so it does not overlap background
                if (height - height * .1 <= carHeight) {
                    double shrinkageRatio = (height - height * .1) / carHeight;
                    carWidth *= shrinkageRatio;
                    carHeight *= shrinkageRatio;
                }

                carBitmap = Bitmap.createScaledBitmap(carBitmap, (int) Math.round(carWidth), (int) Math.round(carHeight), true);

                double bitmapAspectRatio = (double) mainBitmap.getWidth() / mainBitmap.getHeight();
                // The background keeps its aspect ratio at the surface height but is never
                // narrower than the surface. Without this, the scroll would show gaps.
                int bitmapWidth = (int) Math.round(bitmapAspectRatio * height);
                if (bitmapWidth < width) {
                    // if we don't do this the bitmap looks stretched vertically
                    bitmapWidth = width;
                }

                try {
                    // this can still result in an OOM if the attempted allocation is too large.
                    mainBitmap = Bitmap.createScaledBitmap(mainBitmap, bitmapWidth, height, true);
                } catch (OutOfMemoryError ex) {
                    // If attempting to resize the bitmap fails, then the original bitmap size
                    // is probably too big for the device (bitmap size limit), so create a gradient instead
                    mainBitmap.recycle();
                    mainBitmap = null;

                    ShapeDrawable.ShaderFactory shapeDrawableFactory = new ShapeDrawable.ShaderFactory() {
                        // road, soil, sky, sea colors
                        private final int[][] colors = new int[][]{
                                {
                                        Color.rgb(48, 140, 204), // light blue
                                        Color.rgb(255, 255, 255), // white
                                        Color.rgb(146, 200, 65), // green
                                        Color.rgb(0, 76, 29), // dark green
                                        Color.rgb(104, 101, 96), // grey
                                        Color.rgb(81, 76, 73)  // charcoal
                                },
                                {
                                        Color.rgb(48, 140, 204), // light blue
                                        Color.rgb(255, 255, 255), // white
                                        Color.rgb(146, 200, 65), // green
                                        Color.rgb(0, 76, 29), // dark green
                                        Color.rgb(139, 102, 84), // light brown
                                        Color.rgb(139, 102, 84)  // light brown
                                },
                                {
                                        Color.rgb(48, 140, 204), // light blue
                                        Color.rgb(255, 255, 255)  // white
                                },
                                {
                                        Color.rgb(33, 169, 245), // light blue
                                        Color.rgb(123, 200, 249), // more light blue
                                        Color.rgb(0, 122, 171), // dark blue
                                        Color.rgb(158, 203, 208)   // greyish blue
                                }
                        };
                        // road, soil, sky, sea stops
                        private final float[][] stops = new float[][]{
                                new float[]{0f, .738f, .739f, .900f, .901f, 1f},
                                new float[]{0f, .738f, .739f, .900f, .901f, 1f},
                                new float[]{0f, 1f},
                                new float[]{0f, .497f, .498f, 1f}
                        };

                        @Override
                        public Shader resize(int width, int height) {
                            // The gradient colours and stops are chosen by the background resource
                            // id, and unknown ids use the first set. The colours and stops rows
                            // must have equal lengths.
                            int bgIndex = 0;
                            switch (backgroundId) {
                                case R.drawable.im_road_bg:
                                    bgIndex = 0;
                                    break;
                                case R.drawable.im_soil_bg:
                                    bgIndex = 1;
                                    break;
                                case R.drawable.im_sky_bg:
                                    bgIndex = 2;
                                    break;
                                case R.drawable.im_sea_bg:
                                    bgIndex = 3;
                                    break;
                            }
                            return new LinearGradient(0, 0, 0, height, colors[bgIndex], stops[bgIndex], Shader.TileMode.REPEAT);
                        }
                    };

                    ShapeDrawable shapeDrawable = new ShapeDrawable();
                    shapeDrawable.setShape(new RectShape());
                    shapeDrawable.setShaderFactory(shapeDrawableFactory);
                    shapeDrawable.setAlpha(255);
                    shapeDrawable.setBounds(0, 0, width, height);
                    // The fallback gradient is drawn into an RGB_565 bitmap, which takes half the
                    // memory of ARGB_8888, at exactly the surface size.
                    mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(mainBitmap);
                    shapeDrawable.draw(canvas);
                    canvas.setBitmap(null);
                }

                try {
                    if (secondaryBitmap != null) {
                        secondaryBitmap = Bitmap.createScaledBitmap(secondaryBitmap, bitmapWidth, height, true);
                    }
                } catch (OutOfMemoryError ex) {
                    // The bitmap is probably too big for the device (bitmap size limit), so don't show secondary bitmap
                    secondaryBitmap = null;
                }
            }
        }

        void pause() {
            synchronized (holder) {
                // pause is called while the lock is already held. Re-entering it in setState is
                // fine, because Java monitors are reentrant.
                if (state == STATE_RUNNING) setState(0);
            }
        }
    }
}
