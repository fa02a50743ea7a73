package com.game.Engine;

/**
 * What can be shown on the screen; the Manager is the one that is.
 */
public interface Displayable {
}
