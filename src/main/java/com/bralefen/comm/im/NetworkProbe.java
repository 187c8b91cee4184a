/*
 * Receives broadcasts and reports the device's active network to one listener shared by every
 * receiver instance. Each broadcast asks ConnectivityManager for the active network. It then calls
 * the listener with the availability, type and subtype, or with false, -1 and -1 when no active
 * network exists. The static listener field and its static lock are the only shared state.
 */
package com.bralefen.comm.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态变化监控接收者
 */
public class NetworkProbe extends BroadcastReceiver {
	private static INetworkChanged listener = null;
	private static Object lock = new Object();

	/**
	 * A null argument is ignored, so once a listener is set it can be replaced but never cleared.
	 */
	public static void setListener(INetworkChanged l) {
		if (l == null)
			return;
		synchronized (lock) {
			listener = l;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("HJ-NetworkProbe", "onReceive");
		notifyNetworkState(context);
	}

	/**
	 * 网络状态发生变化时的回调
	 * 
	 * @param context
	 */
	public void notifyNetworkState(Context context) {
		if (context == null)
			return;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();

		int type = -1, subType = -1;
		boolean available = false;
		if (info != null) {
			available = true;
			subType = info.getSubtype();
			type = info.getType(); // 0: 3G/2G; 1: wifi
		}
		// 注意：这里的同步会导致listener变量可见
		if (available) {
			// The callback runs while the lock is held, so a concurrent setListener waits until
			// onNetworkChanged returns.
			synchronized (lock) {
				if (listener != null) {
					listener.onNetworkChanged(available, type, subType);
				}
			}
		}else {
			synchronized (lock) {
				if (listener != null) {
					listener.onNetworkChanged(available, -1, -1);
				}
			}
		}
	}
}
