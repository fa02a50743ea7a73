/*
 * Checks FindPath.AAsterisk on small byte maps by following the parent codes it leaves in the
 * static openList from the end back to the start and counting the steps. The route must go round a
 * wall, must not exist into a walled-in cell, and must still reach the end when every tile is
 * costly. Each AAsterisk call overwrites the statics that stepsBack reads, so stepsBack must run
 * right after its search.
 */
package com.evvabex.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.evvabex.Extend.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Define's static fields measure the font, so Android is needed.
@RunWith(RobolectricTestRunner.class)
public class FindPathTest {
	// Follows the parent codes from the end back to the start: steps taken, or -1 if the end has none.
	private static int stepsBack(byte[] map, int w) {
		int x = FindPath.m_Local_ex, y = FindPath.m_Local_ey, steps = 0;
		// The map.length cap ends the walk if the parent codes form a loop, since a real path
		// never needs more steps than there are cells.
		while ((x != FindPath.m_Local_bx || y != FindPath.m_Local_by) && steps < map.length) {
			assertNotEquals(Define.MAP_BLOCK_VALUE, map[y * w + x]);
			// Codes 1 to 4 say which neighbour the cell was reached from; any other value means
			// the walk reached a cell the search left without a parent, here the unreachable end.
			switch (FindPath.openList[y][x][4]) {
			case 1: y--; break;
			case 2: y++; break;
			case 3: x--; break;
			case 4: x++; break;
			default: return -1;
			}
			steps++;
		}
		return steps;
	}

	@Test
	public void findsWayAroundWallButNoneIntoClosedRoom() {
		byte B = (byte) Define.MAP_BLOCK_VALUE;
		// A wall down x=2 open only at the bottom row; (5,1) is walled in on all four sides.
		byte[] map = {
			1, 1, B, 1, 1, B, 1,
			1, 1, B, 1, B, 1, B,
			1, 1, B, 1, 1, B, 1,
			1, 1, B, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1 };
		FindPath.AAsterisk((short) 7, (short) 5, map, 10, 10, (short) 0, (short) 0, (short) 3, (short) 0);
		// Down the left side to the open bottom row (4 steps), along it to x=3 (3), then up to row
		// 0 (4): 11 steps.
		assertEquals(4 + 3 + 4, stepsBack(map, 7));
		FindPath.AAsterisk((short) 7, (short) 5, map, 10, 10, (short) 0, (short) 0, (short) 5, (short) 1);
		// (5,1) has blocks at (5,0), (4,1), (6,1) and (5,2), so the end keeps no parent code.
		assertEquals(-1, stepsBack(map, 7));
	}

	@Test
	public void reachesTheEndOverCostlyTiles() {
		byte[] map = {100, 100, 100, 100, 100};   // each step costs 100, so F passes 255 on the way
		FindPath.AAsterisk((short) 5, (short) 1, map, 10, 10, (short) 0, (short) 0, (short) 4, (short) 0);
		// Five cells in a row give four steps even though each costs 100.
		assertEquals(4, stepsBack(map, 5));
	}
}
