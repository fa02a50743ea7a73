package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.ToolsManager;
import java.util.Vector;

public class UI_Scene implements Framework
{
	public static Vector m_SprVec;
	/**
	 * Holds a mix of Sprite objects and Integer indices into the map's front-animation list. Every
	 * read must check the type first.
	 */
	public Vector m_Sort = new Vector();
	public short[]	m_IngoreMonster		= null;

	public AniManager m_AniDizziness		= null;

	// Collects the visible sprites and front-layer animations for one layer, sorts them by their
	// bottom edge, and paints them in that order.
	public void DrawSprite( Graphics g, int layer )
	{
		Sprite s = null;
		// The vector is reused across calls and must start empty for each layer.
		m_Sort.removeAllElements();
		for( int i = 0; i < m_SprVec.size(); i++ )
		{
			s = (Sprite)m_SprVec.elementAt( i );
			// A null list means no sprite is skipped. Otherwise any sprite whose m_Index appears
			// in it is left out.
			if (m_IngoreMonster != null)
			{
				boolean isIngore = false;
				for( int j = 0; j < m_IngoreMonster.length; j++ )
				{
					if( m_IngoreMonster[j] == s.m_Index )
					{
						isIngore = true;
						break;
					}
				}
				if( isIngore )
					continue;
			}

			if( s.isVisiable && s.isAllVisiable &&!s.isDead && s.m_AtLayer == layer )
			{
				int sx = s.GetSpriteLeftPos() - g_Global.m_MapManager.GetViewX();
				int sy = s.GetSpriteTopPos( false ) - g_Global.m_MapManager.GetViewY();
				int sw = s.GetSpriteWidth();
				int sh = s.GetSpriteHeight( false );
				// Culling uses view-relative coordinates, but the sort below compares map
				// coordinates.
				if( ToolsManager.InsertRect( sx, sy, sw, sh, 0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT ))
				
				{
					//	放在透明层上的NPC可做为单层NPC处理
					if( layer == 5 )
						s.DrawSprite( g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY() );
					else
						m_Sort.addElement( s );
				}
			}
		}
		
		// Front-layer map animations join the depth sort only on layer 0.
		if( layer == 0 )
		{
			for( int i = 0; i < g_Global.m_MapManager.GetAniFrontVec().size(); i++ )
			{
				int sx = g_Global.m_MapManager.GetAniFrontX( i ) - g_Global.m_MapManager.GetViewX();
				int sy = g_Global.m_MapManager.GetAniFrontY( i ) - g_Global.m_MapManager.GetViewY();
				int sw = g_Global.m_MapManager.GetAniFrontWidth( i );
				int sh = g_Global.m_MapManager.GetAniFrontHeight( i );
				if( ToolsManager.InsertRect( sx, sy, sw, sh, 0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT )) 
					m_Sort.addElement( new Integer( i ));
			}	
		}
		
		if( m_Sort.size() == 0 )
			return;
			
		int[] SortIndex = new int[m_Sort.size()];
		for( int i = 0; i < SortIndex.length; i++ )
		{
			SortIndex[i] = i;
		}
		
		// Bubble sort over indices by bottom edge (top plus height), so a sprite with top 100 and
		// height 40 (bottom 140) is painted before one with bottom 150. The strict > keeps ties in
		// insertion order, so sprites stay ahead of front animations.
		for( int i = 0; i < m_Sort.size(); i++ )
		{
			for( int j = 0; j < m_Sort.size() - i - 1; j++ )
			{
				Sprite s1 = null;
				Sprite s2 = null;
				int a1 = -1;
				int a2 = -1;
				if( m_Sort.elementAt( SortIndex[j] ) instanceof Sprite )
					s1 = (Sprite)m_Sort.elementAt( SortIndex[j] );
				else
					a1 = ((Integer)m_Sort.elementAt( SortIndex[j] )).intValue();
					
				if( m_Sort.elementAt( SortIndex[j+1] ) instanceof Sprite )
					s2 = (Sprite)m_Sort.elementAt( SortIndex[j+1] );
				else
					a2 = ((Integer)m_Sort.elementAt( SortIndex[j+1] )).intValue();
					
				if( s1 != null && s2 != null )
				{
					if(( s1.GetSpriteTopPos( false ) + s1.GetSpriteHeight( false )) > (s2.GetSpriteTopPos( false ) + s2.GetSpriteHeight( false )))
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}
				}
				else if( s1 == null && s2 == null )
				{
					if( g_Global.m_MapManager.GetAniFrontY( a1 ) + g_Global.m_MapManager.GetAniFrontHeight( a1 ) > 
						g_Global.m_MapManager.GetAniFrontY( a2 ) + g_Global.m_MapManager.GetAniFrontHeight( a2 ) )
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}
				}
				else if( s1 != null && s2 == null )
				{
					if( s1.GetSpriteTopPos( false ) + s1.GetSpriteHeight( false ) > 
						g_Global.m_MapManager.GetAniFrontY( a2 ) + g_Global.m_MapManager.GetAniFrontHeight( a2 ) )
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}
				}
				else if( s1 == null && s2 != null )
				{
					if( g_Global.m_MapManager.GetAniFrontY( a1 ) + g_Global.m_MapManager.GetAniFrontHeight( a1 ) >
						s2.GetSpriteTopPos( false ) + s2.GetSpriteHeight( false ))
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}				
				}
			}
		}

		for(int i = 0; i < m_Sort.size(); i++ )
		{

			if( m_Sort.elementAt( SortIndex[i] ) instanceof Sprite )
			{
				Sprite spr = (Sprite)m_Sort.elementAt( SortIndex[i] );
				spr.DrawSprite( g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY());
				if (spr.isDizziness)
				{
					 // The dizziness effect is placed at point 0 of the sprite's last frame.
					 // m_AniDizziness must be set before any dizzy sprite is drawn.
					 int framecount = spr.GetFrameCountInAniFile() - 1;
					 int[] xy = spr.GetFramePointData(framecount,0);

					m_AniDizziness.SetPostion( xy[0],xy[1]);
					 m_AniDizziness.DrawAnimation( g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY());
					
				}
			}
			else
				g_Global.m_MapManager.DrawAniFrontMap( g, ((Integer)m_Sort.elementAt( SortIndex[i] )).intValue());
		}		
	}
}
