/*
 * One paint callback: implementers draw onto the Graphics passed in.
 */
package com.game.smsones;

import com.game.Engine.Graphics;

public interface IISmsPaint {
	public void ISmsPaint(Graphics g);
}
