/*
 * Drives the whole app under Robolectric for scripted play-throughs. play builds Midlet, swaps in
 * a Surface backed by a bitmap and calls the Manager view's surface callbacks so frames start. It
 * then runs the steps in order, each followed by run(0) to drain the main looper. Frames that the
 * engine draws land in Surface.screen, which shot saves as a PNG, and touches and keys go through
 * the view and the activity as real input would.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.game.Engine.Manager;
import com.game.Engine.Midlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric and plays the steps of -Dplay="step; step; ...":
 * wait MS, tap|down|move|up X Y (game space 480x320), key|press|release K, pause, resume,
 * shot NAME (target/play/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class Play {

    /** A surface over a bitmap: frames are drawn on a back bitmap and posted to the screen. */
    static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap screen, back;
        /**
         * Raised on the thread that posts frames and read by shot on the test thread, so it is
         * volatile.
         */
        volatile int frames;

        Surface(int w, int h) {
            screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas() { return new Canvas(back); }

        @Override public void unlockCanvasAndPost(Canvas canvas) {
            // The copy is made under the screen lock, which shot also takes, so a saved image
            // never mixes two frames.
            synchronized (screen) { new Canvas(screen).drawBitmap(back, 0, 0, null); }
            frames++;
        }

        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
    }

    private ActivityController<Midlet> activity;
    private Surface surface;
    private long downTime;

    @Test
    public void play() throws Exception {
        // Every media source gets empty info, so Robolectric's MediaPlayer does not fail on sounds
        // it knows nothing of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        activity = Robolectric.buildActivity(Midlet.class).setup();
        Manager view = Midlet.m_Manager;
        surface = new Surface(view.getPhysicalResolutionWidth(), view.getPhysicalResolutionHeight());
        surfaceCreated();
        for (String step : System.getProperty("play", "").split(";")) {
            // For example, "tap 240 160; shot title" gives the steps [tap, 240, 160] and [shot,
            // title]; blank steps, such as one after a trailing ';', are skipped.
            String[] a = step.trim().split("\\s+");
            if (a[0].isEmpty()) continue;
            System.out.println("play: " + step.trim());
            switch (a[0]) {
                case "wait": run(Integer.parseInt(a[1])); break;
                case "tap": touch(MotionEvent.ACTION_DOWN, a); run(100); touch(MotionEvent.ACTION_UP, a); break;
                case "down": touch(MotionEvent.ACTION_DOWN, a); break;
                case "move": touch(MotionEvent.ACTION_MOVE, a); break;
                case "up": touch(MotionEvent.ACTION_UP, a); break;
                case "key": key(KeyEvent.ACTION_DOWN, a[1]); run(100); key(KeyEvent.ACTION_UP, a[1]); break;
                case "press": key(KeyEvent.ACTION_DOWN, a[1]); break;
                case "release": key(KeyEvent.ACTION_UP, a[1]); break;
                case "pause":
                    // A hidden app loses its surface, so the callbacks hear surfaceDestroyed after
                    // stop, and resume creates the surface again.
                    activity.pause().stop();
                    for (SurfaceHolder.Callback c : callbacks()) c.surfaceDestroyed(surface);
                    break;
                case "resume": activity.restart().resume(); surfaceCreated(); break;
                case "shot": shot(a[1]); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            run(0);
        }
    }

    private Iterable<SurfaceHolder.Callback> callbacks() {
        // Manager is a SurfaceView, and its fake holder keeps the callbacks added to it.
        ShadowSurfaceView shadow = Shadow.extract(Midlet.m_Manager);
        return shadow.getFakeSurfaceHolder().getCallbacks();
    }

    private void surfaceCreated() {
        for (SurfaceHolder.Callback c : callbacks()) {
            c.surfaceCreated(surface);
            // surfaceChanged follows with the bitmap's size, as Android does after creation.
            c.surfaceChanged(surface, PixelFormat.RGBA_8888, surface.screen.getWidth(), surface.screen.getHeight());
        }
    }

    /** Lets the frames run for ms while the main looper keeps going. */
    private void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // Real time and the looper clock both move 10 ms per pass, so the engine's own threads
            // and main-thread tasks advance together; ms 0 makes one pass that only runs tasks
            // already due.
            Thread.sleep(Math.min(10, ms));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms)));
        } while (System.currentTimeMillis() < end);
    }

    private void touch(int action, String[] a) {
        // On a 960x640 surface sx and sy are 2, so tap 240 160 lands on pixel 480, 320.
        float sx = surface.screen.getWidth() / 480f, sy = surface.screen.getHeight() / 320f;
        long now = SystemClock.uptimeMillis();
        // move and up reuse the last down time so they belong to the same gesture.
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, Integer.parseInt(a[1]) * sx, Integer.parseInt(a[2]) * sy, 0);
        Midlet.m_Manager.dispatchTouchEvent(e);
        e.recycle();
    }

    private void key(int action, String k) {
        int code;
        switch (k) {
            case "up": code = KeyEvent.KEYCODE_DPAD_UP; break;
            case "down": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case "left": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case "right": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
            case "fire": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
            case "lsoft": code = KeyEvent.KEYCODE_SOFT_LEFT; break;
            case "rsoft": code = KeyEvent.KEYCODE_SOFT_RIGHT; break;
            case "star": code = KeyEvent.KEYCODE_STAR; break;
            case "pound": code = KeyEvent.KEYCODE_POUND; break;
            case "back": code = KeyEvent.KEYCODE_BACK; break;
            default:
                if (!k.matches("[0-9]")) throw new IllegalArgumentException("unknown key: " + k);
                // Digits map by offset, so "7" gives KEYCODE_0 + 7.
                code = KeyEvent.KEYCODE_0 + k.charAt(0) - '0';
        }
        // The event goes to the activity so that Midlet.onKeyDown and onKeyUp do the mapping; each
        // event has repeat count 0.
        activity.get().dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** Saves the screen once the frames that follow the steps before are on it (1 s at most). */
    private void shot(String name) throws Exception {
        // Two frames are awaited, since the first may have begun before the last step took effect.
        int frame = surface.frames + 2;
        for (int i = 0; i < 100 && surface.frames < frame; i++) run(10);
        File file = new File("target/play/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            synchronized (surface.screen) { surface.screen.compress(Bitmap.CompressFormat.PNG, 100, out); }
        }
        System.out.println("play: saved " + file.getAbsolutePath());
    }
}
