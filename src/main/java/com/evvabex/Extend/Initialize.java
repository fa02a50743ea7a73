/*
 * Wires up the game's start: the constructor stores the SysManager in the static m_canvas and
 * creates the title and scene screens. It registers both with the UIManager under Define's UI keys
 * and installs a Script instance in the ScriptManager.
 */
package com.evvabex.Extend;

import com.evvabex.Custom.UI_Scene;
import com.evvabex.Custom.UI_Title;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.UIManager;

//流程入口控制
public class Initialize
{
	public static SysManager	m_canvas		= null;
	public UI_Title 			m_uiTitle		= null;
	public UI_Scene				m_uiScene		= null;
	public Script				m_SubScriptManager	= new Script();			

	public Initialize(UIManager uim, ScriptManager sm, SysManager sys)
	{
		m_canvas				= sys;
		this.m_uiTitle			= new UI_Title();
		this.m_uiScene			= new UI_Scene();		
						
		uim.AddUI(Define.UI_TITLE, this.m_uiTitle);
		uim.AddUI(Define.UI_SCENE, this.m_uiScene);		
		sm.Set_SM_Instance(this.m_SubScriptManager);
	}	
}
