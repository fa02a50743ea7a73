/*
 * Plain holder of a fee and its texts; getOa returns text0a.
 */
package com.game.smsones;

public class FeeInfo {
	public int fee;
	public String text;
	public String text0a;
	public String ServerName;

	public int getFee() {
		return fee;
	}

	public String getText() {
		return text;
	}

	public String getOa() {
		return text0a;
	}
}
