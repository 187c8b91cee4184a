/*
 * Contract for a network request that can be cancelled: callers check isCancelled and run it with
 * execute.
 */
package com.bralefen.network;

public interface IHttpTask {

	/**
	 * 是否已取消
	 */
	public boolean isCancelled();

	/**
	 * 执行网络请求
	 */
	public void execute();

}
