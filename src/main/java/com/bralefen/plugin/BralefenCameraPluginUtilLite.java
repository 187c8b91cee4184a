/*
 * Sends a local broadcast that carries only the jump-finish action, so in-process receivers
 * registered for that action are notified.
 */
package com.bralefen.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BralefenCameraPluginUtilLite {
	/**
	 * 跳转结束的本地广播action
	 */
	public static final String JUMP_FINISH_ACTION = "com.bralefen.camera.JUMPFINISH";//本地广播
	
	/**
	 * 发送跳转结束的本地广播
	 * @param context
	 */
	public static void sendJumpFinishBroadcast(Context context){
		Intent intent = new Intent();  
        intent.setAction(JUMP_FINISH_ACTION);  
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
