/*
 * Holds the game's start-up settings, such as ids, key, resource ids and the entry class, as plain
 * public fields that callers read and overwrite.
 */
package com.game.Engine;

import com.evvabex.R;

public class EngineParams {

    public static int EP_CREATE_SHORTCUTICON = 1;
    public static int EP_HIDE_SHORTCUTICON_TIPS = 2;
    public static int EP_BACKKEY_EXITGAME = 0;
    public static int EP_BACKKEY_MSG = 0;

    public int cpid = 0;
    public int gameid = 0;
    public String gamekey = "";
    public int property = 0;
    public int appname_id = R.raw.opening_sound;
    public int appicon_id = R.drawable.icon;
    /**
     * Evaluated at construction, so Midlet.instance must already be set when an EngineParams is
     * created.
     */
    public Class entry = Midlet.instance.getClass();


}
