/*
 * A live wallpaper service that plays an animated movie resource as the background. onCreateEngine
 * builds a BoosterEngine, which decodes the movie once in its constructor and draws it in
 * drawFrame, scaled to the surface. drawFrame reschedules itself every 40 ms through the static
 * handler while the wallpaper is visible. Changes in visibility, surface size and offsets each
 * trigger an immediate frame, and hiding or destroying an engine removes its pending redraw.
 */
package us.bt.truebatterysaver.booster;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class BoosterWallpaper extends WallpaperService {
    /**
     * Shared by every engine of this service. Each engine removes only its own frameRunnable, so
     * engines never cancel each other's redraws.
     */
    static final Handler handler = new Handler();
    
    public void onCreate() {
        super.onCreate();
    }

    public Engine onCreateEngine() {
        BoosterEngine engine = null;
        // If the resource cannot be opened or read, the service logs the IOException, stops itself
        // and returns a null engine.
        try {
            engine = new BoosterEngine();
        } catch (IOException e) {
            Log.w("Battery", "Error creating BoosterEngine", e);
            stopSelf();
        }
        return engine;
    }

    final class BoosterEngine extends Engine {
        // current position in the movie in milliseconds, -1 before the first frame
        int frameTime = -1;
        final private Runnable frameRunnable;
        /**
         * The ratios of surface size to movie size, set in onSurfaceChanged. For example, a
         * 1080-wide surface and a 540-wide movie give scaleX 2.0. X and Y are scaled separately,
         * so the movie's aspect ratio is not kept.
         */
        float scaleX;
        float scaleY;
        private final Movie movie;
        private final int durationMs;
        /**
         * The uptime at the first drawn frame; every later frame time is measured from it.
         */
        long startTime;

        BoosterEngine() throws IOException {
            InputStream is = getResources().openRawResource(R.raw.battery_lwp);
            if (is == null) {
                throw new IOException("Unable to open " + is);
            }
            // The stream is closed in finally even when decoding fails. The duration is read once
            // here and used as the loop length.
            try {
                movie = Movie.decodeStream(is);
                durationMs = movie.duration();
            } finally {
                is.close();
            }
            frameTime = -1;
            frameRunnable = new Runnable() {
                public void run() {
                    drawFrame();
                }
            };
        }

        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(frameRunnable);
        }

        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Becoming visible draws at once, which restarts the 40 ms cycle. Hiding cancels the
            // pending redraw so nothing is drawn while off-screen.
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(frameRunnable);
            }
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            scaleX = width / (1f * movie.width());
            scaleY = height / (1f * movie.height());
            drawFrame();
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            drawFrame();
        }

        void drawFrame() {
            // The first call starts the clock at frame 0. Later calls wrap the elapsed time into
            // the movie length: 4500 ms elapsed with a 2000 ms movie gives frame time 500.
            if(frameTime == -1L)
            {
                frameTime = 0;
                startTime = SystemClock.uptimeMillis();
            } else {
                frameTime = (int)((SystemClock.uptimeMillis() - startTime) % durationMs);
            }
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas returns null when the surface is not ready. The frame is then
                // skipped, but the next redraw is still scheduled below.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.save();
                    // Scale the movie to the surface
                    canvas.scale(scaleX, scaleY);
                    movie.setTime(frameTime);
                    movie.draw(canvas, 0, 0);
                    canvas.restore();
                }
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }

            // Reschedule the next redraw
            handler.removeCallbacks(frameRunnable);
            // Removing first keeps at most one pending redraw per engine, even when a callback
            // also calls drawFrame. 1000 / 25 is 40 ms, about 25 frames per second.
            if (isVisible()) {
                handler.postDelayed(frameRunnable, 1000 / 25);
            }

        }

    }

}
