/*
 * Runs a Looper thread that receives objects through regist() and calls their regist() method on
 * that thread. Callers start the thread, wait for is_started(), post objects, and finally call
 * stop_thread() to end the loop.
 */
package com.utils.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nativecore.utils.LogDebug;

public class threadpool extends Thread
{
	private static final String TAG = "threadpool";
	
	private volatile boolean m_bIsStarted = false;
	
	private final static int MSG_REGIST = 1;
	
	public boolean is_started(){
		return m_bIsStarted;
	}
	
	Handle_ex m_handler = null;
	
	/**
	 * The null check only covers inter; m_handler must already exist, so this is only valid after
	 * is_started() returns true. Returns 0 once the message is posted, before inter.regist() has
	 * run.
	 */
	public int regist(threadinterf inter)
	{
		if(inter == null){
			return -1;
		}
		
		 Message msg = m_handler.obtainMessage();
		 msg.what = MSG_REGIST;
		 msg.obj = inter;
		 m_handler.sendMessage(msg);

		return 0;
	}
	
	/**
	 * A null token makes the Handler drop every pending callback and message it owns.
	 */
	public int un_regist(Handler fb_handler)
	{
		if (fb_handler != null) {
			fb_handler.removeCallbacksAndMessages(null);
		}
		
		return 0;
	}
	
	/**
	 * Ends Looper.loop() in run(); messages still queued are not delivered.
	 */
	public int stop_thread()
	{
		if (m_handler != null) {
			m_handler.getLooper().quit();
		}
		
		return 0;
	}
	
	
	@Override
	public void run() {
		   
			Looper.prepare();   
			
			// Built after Looper.prepare(), so messages are handled on this thread.
			m_handler = new Handle_ex();
			if (m_handler == null) {
				return;
			}

			m_bIsStarted = true;
			Looper.loop();
			
			LogDebug.i(TAG, "Looper end!=====");
	   
	}
	
	@SuppressLint("HandlerLeak") private class Handle_ex extends Handler
	{
		@Override  
	    public void handleMessage(Message msg)   
	    {  
	        switch (msg.what)   
	        {  
	        case MSG_REGIST:
	        {
	        	threadinterf inter = (threadinterf)msg.obj;
	        	inter.regist();
	        }
	        break;
	        }  
	    }  
	}
}
