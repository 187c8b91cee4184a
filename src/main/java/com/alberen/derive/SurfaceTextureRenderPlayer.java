/*
 * Plays a media URL into a Surface that wraps the parent's SurfaceTexture. The BasePlayer is
 * created, begun and released only through events queued on a dedicated BaseThreadEx. loadResource
 * stores the URL, makes sure a Surface exists, then queues a release of any old player followed by
 * creation of a new one. Releasing a live player also resets the parent texture and replaces the
 * Surface. On completion the player is reset and begun again, so playback loops, and failures
 * reach the optional RenderErrCb with fixed codes.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.RenderErrCb;
import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;
import com.utils.thread.BaseThreadEx;

import java.nio.ByteBuffer;

public class SurfaceTextureRenderPlayer extends SurfaceTextureRender
{
	private final static String TAG = "SurfaceTextureRenderPlayer";
	/**
	 * Assigned and cleared inside runnables on m_player_thread, but also read on the caller's
	 * thread in syncReleasePlayer and in the listener callbacks.
	 */
	private BasePlayer 			m_player_ctrl = null;
	private Surface    			m_surface = null;
	/**
	 * pri_begin refuses to start while this is empty, and release_child clears it.
	 */
	private String     			m_url = "";
	private static final int    MSG_PLAYER_BEGIN = 0;
	private static final int 	MSG_PLAYER_RELEASE = 1;
	private static final int 	MSG_PLAYER_ERR = 2;
	private BaseThreadEx  		m_player_thread = null;
	private UrlAttr 	  		m_url_attr = null;
	private RenderErrCb         m_err_cb = null;
	/**
	 * The thread starts here so that every player event queued later has somewhere to run, until
	 * release_child releases it.
	 */
	public SurfaceTextureRenderPlayer(int rot_style) 
	{
		super(rot_style);
		m_url_attr = new UrlAttr();
		m_player_thread = new BaseThreadEx();
		m_player_thread.start();
	}
	public void setErrCb(RenderErrCb err_cb)
	{
		m_err_cb = err_cb;
	}
	@Override
	public void enable(boolean enable) 
	{
		super.enable(enable);
		if (!enable)
		{
			syncReleasePlayer();
		}
	}
	@Override
	public int loadResource(String url) 
	{
		int ret = -1;
		do 
		{
			if (url == null)
			{
				break;
			}
			if (url.equals(""))
			{
				break;
			}
			// Stored before the player is rebuilt, because pri_begin reads m_url from the player
			// thread.
			m_url = url;
			if (null == m_surface)
			{
				SurfaceTexture surface = super.getSurfaceTexture();
				m_surface = new Surface(surface);
			}
			// Releasing first keeps at most one player on the surface; on the first load there is
			// no player, so the texture is not reset.
			syncReleasePlayer();
			syncCreatePlayer();
			ret = 0;
		} while (false);
		return ret;
	}
	@Override
	public boolean IsReady() 
	{
		return super.IsReady();
	}
	private int pri_begin()
	{
		int ret = -1;
		do
		{
			if (m_url.equals(""))
			{
				break;
			}
			UrlAttr.Url_Attr_Info tmpInfo = m_url_attr.query_info();
			tmpInfo.m_bIsSilence = 1;
			tmpInfo.m_nMediaStyle = 0;
			tmpInfo.m_nCodecStyle = 0;
			tmpInfo.m_pUrl        = m_url;
			tmpInfo.m_nCacheLevel = 0;
			m_url_attr.Invalid();
			// Codec style 0 is passed both in the attributes and as begin's first argument; an
			// empty URL yields -1 without calling begin.
			ret = m_player_ctrl.begin(tmpInfo.m_nCodecStyle, m_surface, m_url_attr);
		} while (false);
		return ret;
	}
	private void syncCreatePlayer()
	{
		if (null == m_player_thread)
		{
			return;
		}
		m_player_thread.SyncQueueEvent(MSG_PLAYER_BEGIN, new Runnable() 
		{
			public void run() 
			{
				// If init fails, the new player stays assigned but is never begun, and no error
				// callback fires.
				m_player_ctrl = new BasePlayer();
				do 
				{
					if (null == m_player_ctrl)
					{
						break;
					}
					if (m_player_ctrl.init() < 0)
					{
						break;
					}
					m_player_ctrl.set_listen(m_CtrlListen);
					if (pri_begin() < 0)
					{
						pri_err_cb();
					}
				} while (false);
			}
		});
	}
	private void syncReleasePlayer()
	{
		// Captured before queuing, because the queued release sets m_player_ctrl to null; the flag
		// decides whether the texture and surface are rebuilt.
		boolean isNotNull = (null != m_player_ctrl);
		if (null != m_player_thread)
		{
			m_player_thread.SyncQueueEvent(MSG_PLAYER_RELEASE, new Runnable() 
			{
				public void run() 
				{
					if (null != m_player_ctrl)
					{
						m_player_ctrl.release();
						m_player_ctrl = null;
					}
				}
			});
		}
		if (isNotNull)
		{
			// Recreate the output surface after the texture is reset
			SurfaceTextureRenderPlayer.super.reset();
			if (null != m_surface)
			{
				m_surface.release();
				LogDebug.i(TAG, "surface null");
				m_surface = null;
			}
			SurfaceTexture surface = SurfaceTextureRenderPlayer.super.getSurfaceTexture();
			m_surface = new Surface(surface);
		}
	}
	@Override
	public void release_child()
	{
		// The player is released while the thread still exists, and the Surface that
		// syncReleasePlayer may have rebuilt is released a few lines later.
		syncReleasePlayer();
		if (m_player_thread != null)
		{
			m_player_thread.release();
			m_player_thread = null;
		}
		m_url = "";
		if (m_surface != null)
		{
			m_surface.release();
			LogDebug.i(TAG, "surface null");
			m_surface = null;
		}
		m_url_attr = null;
		super.release_child();
	}
	private BasePlayer.player_listen m_CtrlListen = new BasePlayer.player_listen() 
	{
		@Override
		public void onQuerySurface() 
		{
			
		}
		@Override
		public void onRendVideoData(ByteBuffer data, int nLen, int nWidth,
				int nHeight) 
		{
		}
		@Override
		public void onPlayerPrepared(int nWidth, int nHeight) 
		{
			LogDebug.i(TAG, "onPlayerPrepared width "+nWidth+" height "+nHeight);
		}
		@Override
		public void onPlayerInfo(int what, int extra) 
		{
			do 
			{
				// Only info code 19 acts, by handing the current m_surface to the player; code 3
				// and every other code are ignored.
				if (what == 3)
				{
					break;
				}
				if (what == 19)
				{
					if (null != m_player_ctrl)
					{
						m_player_ctrl.setSurface(m_surface);
					}
					break;
				}
			} while (false);
		}
		@Override
		public void onPlayerErr(int what, int extra) 
		{
			LogDebug.i(TAG, "onPlayerErr");
			// The error is reported first, then the release is queued with AsyncQueueEvent rather
			// than SyncQueueEvent.
			pri_err_cb();
			m_player_thread.AsyncQueueEvent(MSG_PLAYER_ERR, new Runnable() 
			{	
				@Override
				public void run() 
				{
					LogDebug.i(TAG, "onPlayerErr release player");
					if (null != m_player_ctrl)
					{
						m_player_ctrl.release();
						m_player_ctrl = null;
					}
				}
			});
		}
		@Override
		public void onPlayerComplete() 
		{
			do
			{
				if (null == m_player_ctrl)
				{
					break;
				}
				// Resets and begins again with the same URL and surface, so playback repeats after
				// each completion.
				m_player_ctrl.reset();
				if (pri_begin() < 0)
				{
					pri_err_cb();
				}
			}while(false);
			LogDebug.i(TAG, "complete seekTo 0");
		}
		@Override
		public void onPlayerBuffering(int percent) 
		{
			
		}
	};
	private void pri_err_cb()
	{
		if (null != m_err_cb)
		{
			// These fixed codes are sent whatever the cause, whether a failed begin or a player
			// error.
			m_err_cb.onErr(-900, -901);
		}
	}
}
