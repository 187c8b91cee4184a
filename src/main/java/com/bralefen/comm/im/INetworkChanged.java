package com.bralefen.comm.im;

/**
 * 网络变化：available 为是否可用，type 与 subType 为 ConnectivityManager 的网络类型，不可用时为 -1
 */
public interface INetworkChanged {
	void onNetworkChanged(boolean available, int type, int subType);
}
