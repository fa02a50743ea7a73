/*
 * Remembers the last requested sound index and loop count, and forwards play, volume and stop
 * calls to the shared sound object under Midlet.m_Manager. Save and Load persist that pair, and
 * Load replays it.
 */
package com.evvabex.arpgengine;

import android.media.MediaPlayer;

import com.game.Engine.Midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MediaManager 
{
	public static final String VIDEO_3GP  = "video/3gpp";
	public static final String VIDEO_MPEG = "video/mpeg";
	public static final String AUDIO_WAV  = "audio/x-wav";
	public static final String AUDIO_AMR  = "auido/amr";
	public static final String AUDIO_MPEG = "audio/mpeg";
	public static final String AUDIO_MIDI = "audio/midi";
	public static final String IMAGE_GIF  = "image/gif";
	
	private MediaPlayer m_player    = null;
	/**
	 * Starts muted, so Play plays nothing and returns false until SetMute(false).
	 */
	private boolean     isMute      = true;

	public int m_SaveLoop = -1;
	public int m_SaveIndex = -1;
	
	public boolean Play(int index,String Type,SysManager canvas,int loop)
	{
		// Recorded before the mute check, so a track requested while muted is still saved.
		m_SaveIndex = index;
		m_SaveLoop = loop;
		
		if( isMute == true )
		{
			return false;
		}
		
		Midlet.m_Manager.m_sound.play(index, loop);

		return true;
	}

	public void SetVolume(int volume){
		Midlet.m_Manager.m_sound.SetVolume(volume);
	}
		
	public void Stop()
	{
		Midlet.m_Manager.m_sound.stopSound();
	}
	
	public void Release()
	{
		Midlet.m_Manager.m_sound.stopSound();
	}
	
	public void Save(DataOutputStream out) throws Exception
	{
		out.writeInt(m_SaveIndex);
		out.writeInt(m_SaveLoop);
	}
	
	public void Load(DataInputStream in) throws Exception
	{
		m_SaveIndex = in.readInt();
		m_SaveLoop = in.readInt();
		
		// Replays through Play, so while muted the pair is restored but nothing sounds.
		Play(m_SaveIndex, AUDIO_MIDI, null, m_SaveLoop);
	}

	public boolean GetMute()
	{
		return this.isMute;
	}
	
	public void SetMute(boolean bMute)
	{
		this.isMute = bMute;
	}
}
