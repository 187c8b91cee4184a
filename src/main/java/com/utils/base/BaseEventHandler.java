/*
 * Routes Android Messages to a callback on a Looper thread. The constructor binds an inner Handler
 * to the calling thread's Looper, or to the main Looper if the caller has none, and each delivered
 * message is forwarded to the EventCb. sendMsg posts to that Handler, reset drops pending
 * messages, and release also detaches the Handler so that later sends are ignored.
 */
package com.utils.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nativecore.utils.LogDebug;

public class BaseEventHandler
{
	private static final String TAG="BaseEventHandler";
	private BaseEventHandler.EventHandler mEventHandler  = null;
	
	public interface EventCb
	{
		public void handleMsg(Message msg);
	}
	private EventCb m_event_cb=null;
	
	public BaseEventHandler(EventCb cb)
	{
		init(cb);
	}
	
	/**
	 * A null callback returns -1 before any Handler is created, so every later sendMsg, reset and
	 * release does nothing; the constructor discards the result.
	 */
	private int init(EventCb cb)
	{
		m_event_cb=cb;
		if(m_event_cb==null)
		{
			LogDebug.e(TAG, "init listener cb null");
			return -1;
		}
		
		Looper looper=null;
		if( (looper=Looper.myLooper())!=null)
		{
			mEventHandler=new EventHandler(looper);
		}
		else if( (looper=Looper.getMainLooper())!=null)
		{
			mEventHandler=new EventHandler(looper);
		}
		else
		{
			mEventHandler=null;
			return -1;
		}
		return 0;
	}
	
	private class EventHandler extends Handler
	{
		public EventHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			if(m_event_cb!=null)
			{
				m_event_cb.handleMsg(msg);
			}
		}
	}
	
	public void sendMsg(Message msg)
	{
		if(mEventHandler!=null)
		{
			mEventHandler.sendMessage(msg);
		}
	}
	
	public void reset()
	{
		if(mEventHandler!=null)
		{
			// A null token makes removeCallbacksAndMessages drop every pending message and
			// Runnable queued on this Handler.
			mEventHandler.removeCallbacksAndMessages(null);
		}
	}
	
	public void release()
	{
		reset();
		mEventHandler=null;
	}

}
