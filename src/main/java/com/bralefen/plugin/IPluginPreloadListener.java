/*
 * Callbacks reporting the start, success and failure of a plugin preload.
 */
package com.bralefen.plugin;

/**
 * 预加载插件回调
 */
public interface IPluginPreloadListener {
	public void onStart();
	public void onSuccess();
	public void onFailure();
}
