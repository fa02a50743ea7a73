/*
 * Wraps Android logging with a global switch and level. write_log with a level logs only when
 * debugging is on and the set level is at least that level, while the one-argument form always
 * logs.
 */
package com.game.Engine;

import android.util.Log;

public class Debug {

    public static final int _DEUBG = 1;
    public static final int _ENGINE_LEVEL_0 = 100;
    public static final int _ENGINE_LEVEL_1 = 101;
    public static final int _ENGINE_LEVEL_2 = 102;
    public static final int _ENGINE_LEVEL_3 = 103;

    private static boolean m_isDebug = false;
    private static int m_level = 0;

    public static void setDebug(boolean isDebug) {
        m_isDebug = isDebug;
    }

    /**
     * The default level is 0, so the engine levels 100 to 103 log only after a call like this;
     * setDebug(true, 101) enables 100 and 101 but not 102.
     */
    public static void setDebug(boolean isDebug, int level) {
        m_isDebug = isDebug;
        m_level = level;
    }

    private static boolean isDebug() {
        return m_isDebug;
    }

    private static boolean isDebug(int level) {
        return isDebug() ? m_level >= level : false;
    }


    public static void write_log(String err) {
        Log.d("Debug", err);
    }

    public static void write_log(int level, String err) {
        if (isDebug(level)) {
            Log.d("Debug " + level, err);
        }
    }
}
