/*
 * Abstract screen that Manager holds as the active one: changeActiveUI calls the old screen's
 * ReleaseResource and then the new screen's CreateResource, Process and paint run each frame under
 * the Manager's lock, and touch coordinates arrive already mapped into the game buffer.
 */
package com.game.Engine;

/**
 * A screen of the game. The Manager drives the active one: Process and paint once a frame, the
 * input and notify calls as they come.
 */
public abstract class Framework {

    public abstract void Process();

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerDragged(int x, int y);

    public abstract void pointerReleased(int x, int y);

    /**
     * Comes before the pointer call of the same pointer; action 0 down, 1 up, 2 move.
     */
    public abstract void multiTouch(int action, int x, int y, int id);

    public abstract void showNotify();

    public abstract void hideNotify();

    public abstract void CreateResource();

    public abstract void ReleaseResource();
}
