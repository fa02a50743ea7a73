/*
 * Floating text messages rise and fade out. AddMsg stacks each new message at or below the bottom
 * of the screen, Update moves every message up and removes it once it has climbed past a fixed
 * band, and Paint draws each one with a dark drop shadow.
 */
package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;

import java.util.Vector;

public class MessageQueues {

	Vector m_MsgQueues;
	private final int SPEED = 2;
	
	public MessageQueues()
	{
		m_MsgQueues  = new Vector();
	}
	
	public void AddMsg(String msg)
	{
		//记录消息上弹时的最后一个
		if(m_MsgQueues.size() == 0)
			m_MsgQueues.addElement(new MsgQueues(msg, Define.SCREEN_WIDTH/2, Define.SCREEN_HEIGHT)); 
		else
		{
			// If the newest message is still near the bottom edge, the next one goes one font
			// height below it so that the two do not overlap.
			int y = ((MsgQueues)m_MsgQueues.lastElement()).m_y;
			if(y < Define.SCREEN_HEIGHT - Define.FONTHEIGHT)
				m_MsgQueues.addElement(new MsgQueues(msg, Define.SCREEN_WIDTH/2, Define.SCREEN_HEIGHT));
			else
				m_MsgQueues.addElement(new MsgQueues(msg, Define.SCREEN_WIDTH/2, Define.FONTHEIGHT+y));
		}
	}
	
	public void Paint(Graphics g)
	{
		if(m_MsgQueues.size() == 0)
			return ;
		
		g.setClip(0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
		
		String str;
		for(int i = 0; i < m_MsgQueues.size();i++)
		{
			str = ((MsgQueues)m_MsgQueues.elementAt(i)).m_Decript;
			int x = ((MsgQueues)m_MsgQueues.elementAt(i)).m_x;
			int y = ((MsgQueues)m_MsgQueues.elementAt(i)).m_y;
			g.setColor(0);
			// The black copy offset by one pixel acts as a shadow under the white text.
			g.drawString(str, x + 1, y + 1, 17);
			g.setColor(0xffffff);
			g.drawString(str, x, y, 17);
		}
	}	
	
	public void Update()
	{
		if(m_MsgQueues.size() == 0)
			return ;
		
		for(int i = 0; i < m_MsgQueues.size();i++)
		{
			((MsgQueues)m_MsgQueues.elementAt(i)).m_y -= SPEED;
			// A message starting at the screen height is removed on its 31st update, when its y
			// reaches the height minus 62.
			if(((MsgQueues)m_MsgQueues.elementAt(i)).m_y < Define.SCREEN_HEIGHT - 60)
			{
				m_MsgQueues.removeElementAt(i);
				// Removal shifts later elements down one place, so the index is stepped back to
				// avoid skipping the next element.
				i--;
			}
		}
	}
	
	class MsgQueues
	{
		int m_x;
		int m_y;
		String m_Decript;
		public MsgQueues(String dscript, int x,int y)
		{
			m_x = x;
			m_y = y;
			m_Decript = dscript;
		}
	}
}
