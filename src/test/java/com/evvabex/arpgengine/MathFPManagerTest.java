/*
 * Checks the fixed-point square root against Math.sqrt, rounded down, for every integer from 0 to
 * a million, plus the 30-40-50 triangle.
 */
package com.evvabex.arpgengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathFPManagerTest {

	@Test
	public void sqrtOfSquaredDistanceIsFloorOfRoot() {
		assertEquals(50, MathFPManager.toInt(MathFPManager.sqrt(MathFPManager.toFP(30 * 30 + 40 * 40))));
		for (int n = 0; n <= 1000000; n++) {
			assertEquals("n " + n, (int) Math.sqrt(n), MathFPManager.toInt(MathFPManager.sqrt(MathFPManager.toFP(n))));
		}
	}
}
