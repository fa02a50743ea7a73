/*
 * Holds named Framework screens in a table and sets which one SysManager runs. ChangeUI only
 * records the target and resets the loading state. ChangeUIWithOutLoading swaps m_CurrentWork
 * directly. ActiveUI releases the old screen's resources before creating the new one's.
 */
package com.evvabex.arpgengine;

import com.evvabex.Extend.Framework;

import java.util.Hashtable;

public class UIManager 
{
	private Hashtable     m_UIContainer = new Hashtable();
	private SysManager m_manager = null;
	protected String      m_NextFramework = null;

	public UIManager(SysManager canvas)
	{
		this.m_manager = canvas;
	}

	public void AddUI(String strName,Framework logic )
	{
		this.m_UIContainer.put( strName , logic );
	}
	
	public void RemoveUI(String strName)
	{
		this.m_UIContainer.remove( strName );
	}
	
	public Object GetUI( String strName )
	{	
		return this.m_UIContainer.get( strName );
	}
	
	public void ChangeUI(String strName)
	{
		// GetCurrentUIName returns this name, so it reports the requested screen before
		// activation.
		this.m_NextFramework = strName;

		// switch frameworks through the loading screen
		this.m_manager.m_SystemCurState  = SysManager.GS_LOADING;
		this.m_manager.isUICreated       = false;
		this.m_manager.isLoadAniComplated = false;
		
		this.m_manager.m_LoadingPercent = 0;
	}

	public void ChangeUIWithOutLoading(String strName)
	{
		// Calls neither ReleaseRes nor CreateRes, and an unknown name sets m_CurrentWork to null.
		this.m_manager.m_CurrentWork = ( Framework )this.m_UIContainer.get( strName );	
	}
	
	public boolean ActiveUI(String strName)
	{
		try
		{
			if( this.m_manager.m_CurrentWork != null )
			{
				this.m_manager.m_CurrentWork.ReleaseRes();
			}
			
			// An unregistered name leaves m_CurrentWork null, and nothing is created. Exceptions
			// are printed, and true is still returned.
			this.m_manager.m_CurrentWork = ( Framework )this.m_UIContainer.get( strName );
			
			if( this.m_manager.m_CurrentWork != null )
			{
				this.m_manager.m_CurrentWork.CreateRes();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}

	public String GetCurrentUIName()
	{
		return this.m_NextFramework;
	}

	protected void Release()
	{
		this.m_UIContainer.clear();
	}
}
