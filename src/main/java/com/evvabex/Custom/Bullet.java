/*
 * Moves one projectile animation in a straight line toward a target sprite and reports when its
 * frame rectangle overlaps the target's body rectangle. The constructor places the animation at
 * the start point. Each UpDate call tests for a hit first. On the first miss it fixes a per-update
 * velocity; on later misses it moves by that velocity. DisMiss gives a separate frame-count
 * lifetime, and Release clears the animation.
 */
package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.MapManager;
import com.evvabex.arpgengine.MathFPManager;
import com.evvabex.arpgengine.ToolsManager;

public class Bullet {

	/**
	 * Stays false until the first missed update has fixed m_x and m_y.
	 */
	private boolean bulletInit = false;

	/**
	 * Per-update displacement, fixed once at aim time, so later target movement is not followed.
	 */
	private int m_x = 0;
	private int m_y = 0;

	private int m_DrawX;
	private int m_DrawY;

	/**
	 * Number of DisMiss calls so far.
	 */
	private int m_dismiss = 0;
	private int m_Speed;
	private int m_Damage;

	private MapManager	m_Map;
	private AniManager	m_BulletAni;
	private Sprite	m_target;

	public Bullet(Sprite target,MapManager Map,int sx,int sy,int speed,int dmg) {
		m_Map = Map;
		m_BulletAni = new AniManager("/system/10/10.sp2", "/system/10/10");
		m_target = target;
		m_DrawX = sx;
		m_DrawY = sy;
		m_Speed = speed;
		m_Damage = dmg;
		m_BulletAni.SetPostion(m_DrawX, m_DrawY);
		
	}

	public void DrawBullet(Graphics g)
	{
		m_BulletAni.DrawAnimation(g, m_Map.GetViewX(), m_Map.GetViewY());
	}
	/**
	 * Returns true on a hit, before the animation is advanced or moved; otherwise advances and
	 * moves, then returns false.
	 */
	public boolean UpDate()
	{
		// 先判斷有沒命中
		int bx = m_BulletAni.getFrameX(m_BulletAni.getSequenceFrame())+m_BulletAni.GetX();
		int by = m_BulletAni.getFrameY(m_BulletAni.getSequenceFrame())+m_BulletAni.GetY();
		int bw = m_BulletAni.getFrameWidth(m_BulletAni.getSequenceFrame());
		int bh = m_BulletAni.getFrameHeight(m_BulletAni.getSequenceFrame());
		
		// Body rectangle of the target as x, y, width, height.
		int []xywh = m_target.GetSpriteCollideData(Define.COLLIDE_BODY);
		int tx = xywh[0];
		int ty = xywh[1];
		int tw = xywh[2];
		int th = xywh[3];	
		
		if(ToolsManager.InsertRect(bx,by,bw,bh,tx,ty,tw,th))
		{
			return true;
		}	
		else{
			// 未命中 更新動畫 彈匣走啊走
			m_BulletAni.Update();
			// On the first miss the bullet does not move in this branch; the else branch aims and
			// moves it.
			if(bulletInit)
			{	
				// 以下 更新位置
				m_BulletAni.Move(m_x, m_y);				
				m_DrawX+=m_x;
				m_DrawY+=m_y;	
			}else{
			// 初始化
			try
			{
						// 來 加速球子,x,y直線等速
					// 取得距離
					int sx = m_DrawX;
					int sy = m_DrawY;
					int ex = m_target.GetSpriteX();
					int ey = m_target.GetSpriteY();
					// Example: start (0,0), target (30,40), speed 10 gives distance 50, step 5,
					// and moves of 6 and 8 per update.
					int longX = Math.abs(sx-ex);
					int longY = Math.abs(sy-ey);
					// 利用平方算距離
					int longDoublePoint = MathFPManager.toInt(MathFPManager.sqrt(MathFPManager.toFP(longX*longX+longY*longY)));
					// 獲得等速
					int step=longDoublePoint/m_Speed;
					// A distance shorter than m_Speed truncates to 0, so step is raised to 1.
					if(step == 0)
						step = 1;
					// 在步長前 把X,Y 的長度分別分開

					int addX = (longX/step);
					int addY = (longY/step);
					// Magnitudes were taken from absolute differences, so the sign is restored
					// here from which side the target lies on.
					m_x = sx>ex?-addX:addX;
					m_y = sy>ey?-addY:addY;

							// 以下 更新位置
							m_BulletAni.Move(m_x, m_y);				
							m_DrawX+=m_x;
							m_DrawY+=m_y;
							// A distance below m_Speed gives step 1, so the bullet reaches the
							// target's position in one move.
							bulletInit = true;			
			}catch(Exception E)
			{				
			}
			}
		}
		return false;
	}
	public boolean DisMiss()
	{
		// The counter is compared before it is incremented, so the first true comes on call
		// 2*FPS+2, and every later call is also true.
		if(( m_dismiss++ )>( Define.FPS*2))
		{
			return true;
		}
		else return false;
	}
	public int BulletDmg()
	{
		return m_Damage;
	}

	public Sprite GetTarget()
	{
		return m_target;
	}
	/**
	 * The animation reference is cleared, so the bullet must not be drawn or updated after this
	 * call.
	 */
	public void Release()
	{
		m_BulletAni.Release();
		m_BulletAni = null;
	}
	
}
