/*
 * The game's callbacks from Manager: onDraw calls paint after the active screen has painted, and
 * release calls Release after every added screen has released.
 */
package com.game.Engine;

/**
 * The game itself. Midlet creates it by the class name in R.string.g_class_name and calls Init
 * once the Manager exists.
 */
public abstract class IInstance {

    public abstract void Init(Manager manager);

    /**
     * System events; the Back key sends sysid 4.
     */
    public abstract void SysEvent(int sysid, int msgid);

    public abstract void Release(Manager manager);

    /**
     * Paints over the active screen each frame.
     */
    public abstract void paint(Graphics g);
}
