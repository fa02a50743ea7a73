/*
 * Writes debug messages to the Android log under the given tag.
 */
package cn.telvebex.sdk.util;

import android.util.Log;

public class Util {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
