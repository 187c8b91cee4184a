/*
 * Wraps RePlugin preloading in JobWorker tasks. Each task's doInBackground calls listener.onStart
 * and RePlugin.preload, and its onComplete passes the boolean result to notifyResult, which runs
 * the base onComplete and then calls onSuccess or onFailure. A null listener is accepted
 * throughout. isPluginPreloaded instead checks state directly, without a task.
 */
package com.bralefen.plugin;

import android.text.TextUtils;

import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

public class RepluginPreloadManager {

	public static void preload(final String pluginName, final IPluginPreloadListener listener) {

		JobWorker.submit(new JobWorker.Task() {

			@Override
			public Object doInBackground() {
				return preloadInBackground();
			}

			@Override
			public void onComplete(Object result) {
				notifyResult((Boolean)result);
			}

			// Called from doInBackground, so onStart fires when the task begins its work, not when
			// preload is called.
			public Boolean preloadInBackground() {
				if(listener != null)
					listener.onStart();
				
				return RePlugin.preload(pluginName);
			}

			public void notifyResult(Boolean result) {
				// Keeps the behaviour of JobWorker.Task's own onComplete, which the override above
				// replaces, and runs it before the listener is told.
				super.onComplete(result);
				if(listener != null)
					if(result)
						listener.onSuccess();
					else
						listener.onFailure();
			}

		});
	}
	/**
	 * 带版本参数的预加载
	 * 读取插件版本，但版本号不影响加载结果
	 * */
	public static void preloadWithVersionCheck(final String pluginName,
	                                           final String packageName,
			final int minVerCode,
			final IPluginPreloadListener listener) {

		JobWorker.submit(new JobWorker.Task() {

			@Override
			public Object doInBackground() {
				return preloadInBackground();
			}

			@Override
			public void onComplete(Object result) {
				notifyResult((Boolean)result);
			}

			public Boolean preloadInBackground() {
				if(listener != null)
					listener.onStart();
				PluginInfo pInfo = RePlugin.getPluginInfo(pluginName);
				if(pInfo != null){
					int pluginVersion = pInfo.getVersion();
					int minVersion = minVerCode;
				}
				return RePlugin.preload(pluginName);
			}

			public void notifyResult(Boolean result) {
				super.onComplete(result);
				if(listener != null)
					if(result)
						listener.onSuccess();
					else
						listener.onFailure();
			}

		});
	}
	/**
	 * 批量预加载插件
	 * @param pluginNames 插件名列表
	 * @param pluginIndex 需要监听结果的插件索引（如果是无效值，则监听所有插件预加载结果）
	 * */
	public static void preloadBatch(final String[] pluginNames, final int pluginIndex, final IPluginPreloadListener listener) {
		// A null array fails at once, with no task submitted and no onStart call.
		if(pluginNames==null){
			if(listener != null)
				listener.onFailure();
			return;
		}
		JobWorker.submit(new JobWorker.Task() {

			@Override
			public Object doInBackground() {
				return preloadInBackground();
			}

			@Override
			public void onComplete(Object result) {
				notifyResult((Boolean)result);
			}

			public Boolean preloadInBackground() {
				if(listener != null)
					listener.onStart();
				boolean result = true;
				// An index outside the array makes every result count. Names are preloaded in
				// order, empty names are skipped, and the first failure stops the loop, so later
				// plugins are not tried: for [a, b], a failing reports false without loading b.
				if(pluginIndex < 0 || pluginIndex >= pluginNames.length){
					for(int i=0; i<pluginNames.length; i++){
						String pn = pluginNames[i];
						if(!TextUtils.isEmpty(pn)){
							if(!RePlugin.preload(pn)){
								result = false;
								break;
							}
						}
					}
				}else{
					// A valid index still preloads every non-empty name, but only the one at
					// pluginIndex sets the result, and an empty name there gives false. For [a, b,
					// c] with index 1, b's outcome is reported even if a or c fails.
					for(int i=0; i<pluginNames.length; i++){
						String pn = pluginNames[i];
						if(pluginIndex == i){
							if(!TextUtils.isEmpty(pn)){
								result = RePlugin.preload(pn);
							}else
								result = false;
						}else{
							if(!TextUtils.isEmpty(pn)){
								RePlugin.preload(pn);
							}
						}
					}
				}

				return result;
			}

			public void notifyResult(Boolean result) {
				super.onComplete(result);
				if(listener != null)
					if(result)
						listener.onSuccess();
					else
						listener.onFailure();
			}

		});
	}
	
	/**
	 * Returns false when RePlugin has no info for the name, and otherwise whether its dex has been
	 * extracted.
	 */
	public static boolean isPluginPreloaded(String pluginName){
		PluginInfo pli=RePlugin.getPluginInfo(pluginName);
		if(pli == null){
			LivingLog.d("GNM673", "isPluginPreloaded no plugin info");
			return false;
		}else{
			LivingLog.d("GNM673", "isPluginPreloaded is preload="+pli.isDexExtracted());
			return pli.isDexExtracted();
		}
	}

}
