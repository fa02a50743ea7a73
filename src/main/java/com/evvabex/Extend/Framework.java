package com.evvabex.Extend;

import com.game.Engine.Graphics;
import com.evvabex.arpgengine.SysManager;

/*
*游戏引擎框架
*/
public interface Framework
{	
	//预加载资源文件
	public abstract void CreateRes()	throws Exception;
		
	//每帧更新
	public abstract void Update();
	
	//绘图
	public abstract void Paint(Graphics g);
		
	//键盘处理
	public abstract void KeyProcess();

	public abstract void pointerPressed(int x,int y);

	public abstract void pointerDragged(int x,int y);

	public abstract void pointerReleased(int x,int y);
	
	//释放资源文件
	public abstract void ReleaseRes()	throws Exception;
	
	//全局对象
	/**
	 * g_Global copies Initialize.m_canvas once, when this interface is first initialized. If
	 * that happens before the Initialize constructor runs, it stays null.
	 */
	public static final SysManager g_Global			= Initialize.m_canvas;
}
