/*
 * Draws a black blinds transition that either covers the screen (insert) or uncovers it, in one of
 * two styles picked at random. StartJalousie resets the shared static state and fills the chosen
 * array with start sizes. After that, UpDate advances m_JalousieStep each frame and DrawJalousie
 * paints the current sizes and moves them 2 pixels toward the target. A strip or tile column only
 * starts changing once the step passes its index, so the effect sweeps from left to right.
 * DrawJalousieComplate turns true once every size reaches its target, which stops both stepping
 * and drawing.
 */
package com.evvabex.arpgengine;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;

public class EffectMananger 
{
	private static final int JALOUSIEWIDTH = 16;
	private static final int TileSize = 20;
	
	/**
	 * One entry per 16-pixel vertical strip, holding the width of black drawn in that strip.
	 */
	private static int[] m_Jalousie_1 = new int[Define.SCREEN_WIDTH / JALOUSIEWIDTH];
	/**
	 * One entry per 20-pixel tile column, rounded up so a partial last column counts (a width of
	 * 250 gives 13), holding the square size for that column.
	 */
	private static int[] m_Jalousie_2 = new int[(Define.SCREEN_WIDTH % TileSize == 0 ? 
			Define.SCREEN_WIDTH/TileSize : Define.SCREEN_WIDTH / TileSize + 1)];
	
	
	private static int m_JalousieStep = 0;
	private static boolean isInsert = false;
	public static boolean DrawJalousieComplate = true;
	
	private static int m_JalousieType = 0;
	
	protected static void DrawJalousie(Graphics g)
	{
		if(!DrawJalousieComplate)
		{
			if(m_JalousieType == 0)
				EffectMananger.DrawJalousieComplate = EffectMananger.DrawJalousie_1(g,isInsert,m_JalousieStep, m_Jalousie_1);
			else if(m_JalousieType == 1)
				EffectMananger.DrawJalousieComplate = EffectMananger.DrawJalousie_2(g,isInsert,m_JalousieStep, m_Jalousie_2);
		}
	}
	
	public static boolean IsDrawJalousieComplate()
	{
		return DrawJalousieComplate;
	}
	
	protected static void  UpDate()
	{
		if(!DrawJalousieComplate)
			m_JalousieStep++;
	}
	
	public static void StartJalousie(boolean insert)
	{		
		m_JalousieStep = 0;
		DrawJalousieComplate = false;
		isInsert = insert;
		m_JalousieType = ToolsManager.Rand(0, 1);
		// Insert grows from nothing to full cover, and removal shrinks from full cover to nothing.
		if(isInsert)
		{
			if(m_JalousieType == 0)
			{
				for (int i = 0; i < m_Jalousie_1.length; i++)
					m_Jalousie_1[i] = 0;
			}
			else if(m_JalousieType == 1)
			{
				for (int i = 0; i < m_Jalousie_2.length; i++)
					m_Jalousie_2[i] = 0;
			}
		}
		else
		{	    		
			if(m_JalousieType == 0)
			{
				for (int i = 0; i < m_Jalousie_1.length; i++)
					m_Jalousie_1[i] = JALOUSIEWIDTH;
			}
			else if(m_JalousieType == 1)
			{
				for (int i = 0; i < m_Jalousie_2.length; i++)
					m_Jalousie_2[i] = TileSize;
			}
		}
	}
	private static boolean DrawJalousie_1(Graphics g,boolean insert,int step,int[] array)
	{
		int width  = Define.SCREEN_WIDTH ;
		int height = Define.SCREEN_HEIGHT;
		short splitecount = (short) (width / JALOUSIEWIDTH);
		
		boolean complate = true;
		
		if(insert)
		{
			g.setColor(0);
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			for (int i = 0; i < splitecount; i++) 
			{
				g.fillRect(i * JALOUSIEWIDTH, 0 , array[i], height);
				// Strip i grows once step exceeds i, so strip 0 is full after 8 growths and strip
				// 3 finishes 3 frames later; the width drawn is the one before this frame's
				// growth.
				if(i < step && array[i] < JALOUSIEWIDTH)
				    array[i] += 2;
				if(array[i] != JALOUSIEWIDTH)
					complate = false;
			}
			return complate;
		}
		else
		{
			g.setColor(0);
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			for (int i = 0; i < splitecount; i++) 
			{
				// The black is anchored at the strip's right edge, so it shrinks toward the right.
				g.fillRect((i + 1) * JALOUSIEWIDTH -  array[i], 0, array[i], height);
				if(i < step && array[i] > 0)
				    array[i] -= 2;
				if(array[i] != 0)
					complate = false;
			}
			return complate;
		}
	}
	private static boolean DrawJalousie_2(Graphics g,boolean insert,int step,int[] array)
	{
	    int TileCount_X,TileCount_Y;
		
		if(Define.SCREEN_WIDTH % TileSize == 0)
		    TileCount_X = Define.SCREEN_WIDTH/TileSize;
	 	else
		    TileCount_X = Define.SCREEN_WIDTH / TileSize + 1;
	 	
		if (Define.SCREEN_HEIGHT % TileSize == 0)
			TileCount_Y = Define.SCREEN_HEIGHT / TileSize;
	 	else
		    TileCount_Y = Define.SCREEN_HEIGHT / TileSize + 1;

		boolean complate = true;
		
		g.setColor(0);
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
		
		if(insert)
		{
			for (int i = 0; i < TileCount_Y; i++)
			{
				for (int j = 0; j < TileCount_X; j++)
				{
					// Every row uses its column's size, centred in its 20-pixel cell: a size of 10
					// gives an offset of (20-10)/2 = 5.
					g.fillRect(j * TileSize + (TileSize -array[j]) / 2, i * TileSize + (TileSize - array[j]) / 2, array[j], array[j]);
					// Only row 0 changes the size, so each column moves by 2 per frame rather than
					// once per row.
					if(j < step && array[j] < TileSize && i == 0)
						array[j] += 2;
					
					if(array[j] != TileSize)
						complate = false;
				}
			}
			return complate;
		}
		else
		{
			for (int i = 0; i < TileCount_Y; i++)
			{
				for (int j = 0; j < TileCount_X; j++)
				{
					g.fillRect(j * TileSize + (TileSize -array[j]) / 2, i * TileSize + (TileSize - array[j]) / 2, array[j], array[j]);
					if(j < step && array[j] > 0 && i == 0)
						array[j] -= 2;
					
					if(array[j] != 0)
						complate = false;
				}
			}
			return complate;
		}
	}
}
