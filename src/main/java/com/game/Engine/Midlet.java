/*
 * Connects the Android activity lifecycle and key input to the game engine. onCreate publishes the
 * activity in the static instance, builds the Manager view, loads the game class named in the
 * resources and calls its Init. The static helpers below all go through instance, so they work
 * only after onCreate. Pause and resume go on to the Manager, destroy releases it, and keys pass
 * through gameKey before the Manager sees them.
 */
package com.game.Engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evvabex.R;

/**
 * The launcher activity. It shows the Manager, creates the game's IInstance by the class name in
 * R.string.g_class_name and hands it keys, pause and resume.
 */
public class Midlet extends Activity {

    public static Midlet instance;
    public static Manager m_Manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        m_Manager = new Manager(this);
        // Set before setContentView and Init, so neither of those steps sees it unset.
        Manager.m_midp = this;
        setContentView(m_Manager);
        try {
            m_Manager.m_instance = (IInstance) Class.forName(getString(R.string.g_class_name)).newInstance();
        } catch (Exception e) {
            // A missing class, or one that is not an IInstance, ends onCreate here, because the
            // activity cannot run without a game.
            throw new RuntimeException(e);
        }
        m_Manager.m_instance.Init(m_Manager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_Manager.hideNotify();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_Manager.showNotify();
    }

    @Override
    protected void onDestroy() {
        m_Manager.release();
        super.onDestroy();
    }

    /**
     * Android key codes to the codes the game reads: the D-pad as is (19-23), digits 48-57, '*' 42,
     * '#' 35, soft keys -6 and -7; 0 for keys the game has no use for.
     */
    private static int gameKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return keyCode;
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return -7;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 is 7, so KEYCODE_5 (12) becomes '0' + 12 - 7 = 53, the character '5'.
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        }
        return 0;
    }

    /**
     * Back is the game's quick-exit event, SysEvent(4, 0).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first event of a held Back sends the exit event, and the repeats are still
            // consumed.
            if (event.getRepeatCount() == 0) {
                m_Manager.m_instance.SysEvent(4, 0);
            }
            // Returning true keeps Android's own Back handling from finishing the activity.
            return true;
        }
        int key = gameKey(keyCode);
        if (key == 0) {
            // Unmapped keys, such as volume, go to the default handling so the system still acts
            // on them.
            return super.onKeyDown(keyCode, event);
        }
        // Auto-repeat is dropped, so the Manager sees one press for each physical press.
        if (event.getRepeatCount() == 0) {
            m_Manager.keyPressed(key);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back up is swallowed to match the consumed Back down.
            return true;
        }
        int key = gameKey(keyCode);
        if (key == 0) {
            return super.onKeyUp(keyCode, event);
        }
        m_Manager.keyReleased(key);
        return true;
    }

    /**
     * Finishes the activity, which ends the frames, the sound and the game.
     */
    public static void exit() {
        // This is posted to the UI thread, so exit may be called from the game's own thread.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.finish();
            }
        });
    }

    /**
     * The application's meta-data value of key, as the JAD attribute of that name; null when
     * absent.
     */
    public static String getJadInfo(String key) {
        Bundle meta;
        try {
            meta = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (meta == null || meta.get(key) == null) {
            return null;
        }
        // String.valueOf turns meta-data that is not a string, such as an integer value, into its
        // text.
        return String.valueOf(meta.get(key));
    }

    /**
     * Opens the url. Returns false: the game need not exit before the request is served.
     */
    public static boolean platformRequest(String url) {
        instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return false;
    }
}
