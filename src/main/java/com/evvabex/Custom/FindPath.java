/*
 * Runs an A* search on a four-connected tile grid. The grid is clipped to a window around the
 * start tile, and all state is held in static fields. AAsterisk copies the window's tile costs,
 * resets the per-tile records, and expands the start tile. It then hands off to AAsterisk_t, which
 * repeatedly closes the open tile with the lowest F and relaxes its neighbours. The static state
 * means only one search can run at a time. Callers read the result from openList parent directions
 * and the m_Local_* coordinates, which are relative to the window.
 */
package com.evvabex.Custom;

import com.evvabex.Extend.Define;

public class FindPath {
	/**
	 * Counters of tiles flagged open and closed; the search loop stops when the open count reaches
	 * 0.
	 */
	private static short openListLength = 0;
	private static short closeListLength = 0;

	private static boolean closeList[][];
	// openList[y][x]: [0] open flag, [1] G, [2] H, [3] F,
	// [4] parent direction (1 above, 2 below, 3 left, 4 right, 0 none)
	public static short[][][] openList;

	/**
	 * Tile costs for the window only; a tile's value is added to G when it is entered, and
	 * MAP_BLOCK_VALUE marks an impassable tile.
	 */
	private static byte[][] Localmap;

	private static short startx;
	private static short starty;
	private static short endx;
	private static short endy;

	private static short mWidth;
	private static short mHeight;

	/**
	 * Start and end in window coordinates; callers use these together with the parent directions
	 * in openList.
	 */
	public static short m_Local_ex;
	public static short m_Local_ey;
	public static short m_Local_bx;
	public static short m_Local_by;
	private static void addInCloseList(short x,short y)
	{
		closeList[y][x]=true;
		closeListLength++;
	}
	private static void addInOpenList(short x,short y){
		openList[y][x][0] = 1;
		openListLength++;
	}
	private static void removeFromOpenList(short x,short y){
		openList[y][x][0] = 0;
		openListLength--;
	}
	// Out of range, already closed or a blocking tile
	private static boolean isBalk(short x,short y)
	{
		if(x<0||x>=mWidth)return true;
		if(y<0||y>=mHeight)return true;
		if (closeList[y][x])	return true;
		if(Localmap[y][x] == Define.MAP_BLOCK_VALUE)
		{
			return true;
		}
		return false;
	}
	private static void setFather(short x,short y,short f){
		openList[y][x][4] = f;
	}
	/**
	 * getG reads the parent direction, so setFather must be called before this.
	 */
	private static void getGHF(short x,short y,short tx,short ty){
		openList[y][x][1] = getG(x,y);
		openList[y][x][2] = getH(x,y,tx,ty);
		openList[y][x][3] = (short) (openList[y][x][1] + openList[y][x][2]);
	}
	
	// Parent's G plus the cost of this tile
	private static short getG(int x,int y){
		short G;
		// Each direction code names where the parent is: code 1 reads the tile at y-1 and code 4
		// reads the tile at x+1.
		switch(openList[y][x][4]){
		case 1:
			G = (short) (openList[y-1][x][1] + Localmap[y][x]);
			break;
			
		case 2:
			G = (short) (openList[y+1][x][1] + Localmap[y][x]);
			break;
		case 3:
			G = (short) (openList[y][x-1][1] + Localmap[y][x]);
			break;
		case 4:
			G = (short) (openList[y][x+1][1] + Localmap[y][x]);
			break;
		default:
			G = Localmap[y][x];
			break;
		}
		return G;
	}
	// Manhattan distance to the target
	private static short getH(short x,short y,short tx,short ty){
		return (short) (Math.abs(x-tx) + Math.abs(y-ty));
	}
	
	/**
	 * ttx and tty hold the tile chosen to expand next, and tx and ty hold the goal.
	 */
	private static void AAsterisk_t(short ttx,short tty,short tx,short ty)
	{
		// When the end lies outside the window, the goal is never reached, and the loop ends only
		// when no open tile remains.
		while(((ttx != tx)|| (tty != ty)) && (openListLength != 0)){
			removeFromOpenList(ttx,tty);
			addInCloseList(ttx,tty);
			
			if(!isBalk((short) (ttx+1),tty)){
				// A tile newly reached from the current tile gets parent code 3, because the
				// current tile is on its left.
				if(openList[tty][ttx+1][0] == 0){
					addInOpenList((short) (ttx+1),tty);
					setFather((short) (ttx+1),tty,(short) 3);
					getGHF((short) (ttx+1),tty, tx,ty);
				}else if(openList[tty][ttx+1][0] == 1){
					// Already open: re-parent if the path through here is cheaper
					if(openList[tty][ttx][1] + Localmap[tty][ttx+1] < openList[tty][ttx+1][1])
					{
						setFather((short) (ttx+1),tty,(short) 3);
						getGHF((short) (ttx+1),tty, tx,ty);
					}
				}
			}
			if(!isBalk((short) (ttx-1),tty)){
				if(openList[tty][ttx-1][0] == 0){
					addInOpenList((short) (ttx-1),tty);
					setFather((short) (ttx-1),tty,(short) 4);
					getGHF((short) (ttx-1),tty, tx,ty);
				}else if(openList[tty][ttx-1][0] == 1){
					if(openList[tty][ttx][1] + Localmap[tty][ttx-1] < openList[tty][ttx-1][1])
					{
						setFather((short) (ttx-1),tty,(short) 4);
						getGHF((short) (ttx-1),tty, tx,ty);
					}
				}
			}
			if(!isBalk(ttx,(short) (tty+1))){
				if(openList[tty+1][ttx][0] == 0){
					addInOpenList(ttx,(short) (tty+1));
					setFather(ttx,(short) (tty+1),(short) 1);
					getGHF(ttx,(short) (tty+1), tx,ty);
				}else if(openList[tty+1][ttx][0] == 1){
					if(openList[tty][ttx][1] + Localmap[tty+1][ttx] < openList[tty+1][ttx][1])
					{
						setFather(ttx,(short) (tty+1),(short) 1);
						getGHF(ttx,(short) (tty+1), tx,ty);
					}
				}
			}
			if(!isBalk(ttx,(short) (tty-1))){
				if(openList[tty-1][ttx][0] == 0){
					addInOpenList(ttx,(short) (tty-1));
					setFather(ttx,(short) (tty-1),(short) 2);
					getGHF(ttx,(short) (tty-1), tx,ty);
				}else if(openList[tty-1][ttx][0] == 1){
					if(openList[tty][ttx][1] + Localmap[tty-1][ttx] < openList[tty-1][ttx][1])
					{
						setFather(ttx,(short) (tty-1),(short) 2);
						getGHF(ttx,(short) (tty-1), tx,ty);
					}
				}
			}
			// Continue from the open node with the lowest F
			short minf=Short.MAX_VALUE;
			// This is a full scan of the window on every step. Because the test is a strict
			// greater-than, ties keep the first tile in row-major order.
			for ( short i = 0; i <mHeight; i++) {
				for ( short j = 0; j<mWidth;  j++) {
					if(openList[i][j][0] == 1)
					{
						if(minf > openList[i][j][3])
						{
							minf = openList[i][j][3];
							ttx = j;
							tty = i;
						}
					}
				}	
			}
		}
	}
	/**
	 * map is read row-major with width mapw. The view ranges set the window's half-width and
	 * half-height around the start (bx, by).
	 */
	public static boolean AAsterisk(short mapw,short maph,byte[] map,int VIEWRANGE_W,int VIEWRANGE_H,short bx,short by,short ex,short ey){
		closeList = null;
		openList = null;
		Localmap = null;
		closeListLength = 0;
		openListLength = 0;
		// Example: bx 5, VIEWRANGE_W 8, mapw 20 clamps startx from -3 to 0 and gives endx 13, so
		// the window is 14 tiles wide with a local start x of 5.
		startx = (short) (bx-VIEWRANGE_W);
		if(startx<0)startx=0;
		endx = (short) (VIEWRANGE_W+bx);
		if(endx>mapw-1)endx=(short) (mapw-1);		
		starty = (short) (by-VIEWRANGE_H);
		if(starty<0)starty=0;
		endy = (short) (by+VIEWRANGE_H);
		if(endy>maph-1)endy=(short) (maph-1);
		mWidth = (short) (endx - startx + 1);
		mHeight = (short) (endy - starty + 1);		
		// Start and end relative to the local window
		m_Local_bx = (short) (bx-startx);
		m_Local_by = (short) (by-starty);
		m_Local_ex = (short) (ex-startx);
		m_Local_ey = (short) (ey-starty);
		
		Localmap = new byte[mHeight][mWidth];
		
		for ( int i = starty; i < (endy+1); i++) {
			for ( int j = startx; j < (endx+1); j++) {
					// Row i and column j of the whole map sit at index i*mapw+j.
					Localmap[i-starty][j-startx] = map[i*mapw+j];
			}
		}
		
		closeList = new boolean[mHeight][mWidth];
		openList	   = new short[mHeight][mWidth][5];
		for( short y=0;y<mHeight;y++)
		{
			for(short x=0;x<mWidth; x++)
			{
				openList[y][x][0] = 0;
				// Every tile starts with G 10. The start tile is never recomputed and keeps 10, so
				// each neighbour's G is 10 plus its own tile cost.
				openList[y][x][1] = 10;
				openList[y][x][2] = (short) (Math.abs(x-m_Local_ex)+Math.abs(y-m_Local_ey));
				openList[y][x][3] = (short) (openList[y][x][1] + openList[y][x][2]);
				openList[y][x][4] = 0;
			}
		}
		// The start tile is flagged open only to keep the open counter balanced with the removal
		// below.
		addInOpenList(m_Local_bx,m_Local_by);
		if(!isBalk((short) (m_Local_bx+1),m_Local_by))
		{
			addInOpenList((short) (m_Local_bx+1),m_Local_by);
			setFather((short) (m_Local_bx+1),m_Local_by,(short) 3);
			getGHF((short) (m_Local_bx+1),m_Local_by,m_Local_ex,m_Local_ey);
		}
		if(!isBalk((short) (m_Local_bx-1),m_Local_by))
		{
			addInOpenList((short) (m_Local_bx-1),m_Local_by);
			setFather((short) (m_Local_bx-1),m_Local_by,(short) 4);
			getGHF((short) (m_Local_bx-1),m_Local_by,m_Local_ex,m_Local_ey);
		}
		if(!isBalk(m_Local_bx,(short) (m_Local_by+1)))
		{
			addInOpenList(m_Local_bx,(short) (m_Local_by+1));
			setFather(m_Local_bx,(short) (m_Local_by+1),(short) 1);
			getGHF(m_Local_bx,(short) (m_Local_by+1),m_Local_ex,m_Local_ey);
		}
		if(!isBalk(m_Local_bx,(short) (m_Local_by-1)))
		{
			addInOpenList(m_Local_bx,(short) (m_Local_by-1));
			setFather(m_Local_bx,(short) (m_Local_by-1),(short) 2);
			getGHF(m_Local_bx,(short) (m_Local_by-1),m_Local_ex,m_Local_ey);
		}
		removeFromOpenList(m_Local_bx,m_Local_by);
		addInCloseList(m_Local_bx,m_Local_by);
		// The loop below picks the first tile to expand. If no neighbour was open, the open count
		// is 0 and AAsterisk_t returns at once.
		short ttx=m_Local_bx;		short tty=m_Local_by;
		short minf=Short.MAX_VALUE;
		for ( short i = 0; i <mHeight; i++) {
			for ( short j = 0; j<mWidth;  j++) {
				if(openList[i][j][0] == 1){
					if(minf > openList[i][j][3])
					{
						minf = openList[i][j][3];
						ttx = j;
						tty = i;
					}
				}
			}	
		}
		
		AAsterisk_t(ttx,tty,m_Local_ex,m_Local_ey);
		// The return value is true whether or not the goal was reached.
		return true;
		
	}
	
}
