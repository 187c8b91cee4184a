/*
 * Fetches two remote lists, the faceu list and the sticker list, and caches them as strings with
 * their versions in a private SharedPreferences file. For each list, an update call requests a
 * JSON index that carries a version and a download URL. When the cached copy is not current, the
 * URL is fetched as text, then the version and body are stored and the optional listener is told.
 * The charm list arrives inside the faceu index and is stored without a version check. All reads
 * and writes go through getCacheString and putCacheString, which do nothing unless the package
 * check in getCachePreferences passes.
 */
package com.bralefen.live.faceu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.LivingLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceuListManager {
	/**
	 * 加载列表回调
	 */
	public interface LoadFaceuListener {
		/**
		 * Receives the raw downloaded list text, and is not called when the cached list is already
		 * current.
		 */
		public void onLoadSucceeded(String jsonStr);
		/**
		 * Called on transport errors, on a null or non-zero-errno index, or on an empty download
		 * body.
		 */
		public void onLoadFailed();
	}
	
	private static final String KEY_VERSION = "key_version";
	private static final String KEY_LIST = "key_list";	
	private static final String KEY_FAVORITE = "key_favorite";
	private static final String KEY_CHARM_FACEU_LIST = "charm_faceu_list";
	
	private static final String KEY_STICKER_VERSION="sticker_version";
	private static final String KEY_STICKER_LIST="sticker_list";
	
	/**
	 * Lazily created by getInstance; every cached value lives in SharedPreferences, not in the
	 * instance.
	 */
	private static FaceuListManager instance;
	
	public static FaceuListManager getInstance() {
		if (instance == null) {
			synchronized (FaceuListManager.class) {
				if (instance == null) {
					instance = new FaceuListManager();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Passes null listeners, so results are only written to the cache and failures go unreported.
	 */
	public void updateAll(){
		updateFaceuList(null);
		updateStickerList(null);
	}
	/**
	 * 更新美颜特效列表
	 */
	public void updateFaceuList(final LoadFaceuListener listener) {
				
		JsonAsyncRequestListener jsonListener = new JsonAsyncRequestListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject == null) {
					onFailure(null, 0, "", jsonObject);
					return;
				}
				
				// A missing errno reads as -1, so an index without it is handled as a failure.
				int errno = jsonObject.optInt("errno", -1);
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null && errno == 0) {
					
					// Stored on every successful index response, before the version check below
					// and independent of it.
					JSONObject charmObject = data.optJSONObject("charm");
					if (charmObject != null) {
						JSONArray charmArray = charmObject.optJSONArray("charm_meng_yan");
						if(charmArray != null){
							setCharmFaceuList(charmArray.toString());
						}
					}
						
					String version = data.optString("version");
					String url = data.optString("url");
					// Example: with server version 5, cached version 5 and a non-empty cached
					// list, the download is skipped and the listener gets no callback; with cached
					// version 4, or an empty cached list, url is downloaded.
					if (!isFaceuListCurrent(version) && !TextUtils.isEmpty(url)) {
						downloadFaceuList(url, version, listener);
					}
				} else {
					onFailure(null, 0, "", jsonObject);
				}
			}
			@Override
			public void onAsyncResponse(JSONObject jsonObject) {}
			@Override
			public void onFailure(HttpError error, int errno, String errmsg, JSONObject jsonObject) {
				if (listener != null) {
					listener.onLoadFailed();
				}
			}
		};
		HttpClient.enqueue(new JsonRequest(HttpConstant.Faceu.faceuCategoryUrl, jsonListener));
	}
	
	
	
	/**
	 * 下载列表
	 * @param url 下载链接
	 * @param version 版本号
	 */
	private void downloadFaceuList(final String url,final String version,final LoadFaceuListener listener) {			
		
		HttpListener<String> httpListener = new HttpListener<String>() {
			@Override
			public void onResponse(String content) {
				handleResponse(content);
			}	
			public void handleResponse(String content) {
				if (TextUtils.isEmpty(content)) {
					onFailure(null);
				} else {
					// The version is written before the list body, and both writes use synchronous
					// commits.
					FaceuListManager.setFaceuVersion(version);
					FaceuListManager.setFaceuList(content);
					if (listener != null) {
						listener.onLoadSucceeded(content);
					}
				}
			}
			
			@Override
			public void onFailure(HttpError error) {
				if (listener != null) {
					listener.onLoadFailed();
				}
			}			
		};		

		HttpClient.enqueue(new StringRequest(url, httpListener), false);
	}
	
	/**
	 * 判断列表版本号是否是最新且列表已缓存
	 * @param version 版本号
	 */
	public boolean isFaceuListCurrent(String version) {
		// An empty server version never counts as current, so with a non-empty URL it leads to a
		// download every time.
		if (!TextUtils.isEmpty(version) && TextUtils.equals(getFaceuVersion(), version)) {
			if (!TextUtils.isEmpty(getFaceuList())) {
				return true; 
			}
		} 
		return false;
	}
		
	public static String getFaceuVersion() {
		return getCacheString(KEY_VERSION, "");
	}
	
	public static void setFaceuVersion(String version) {
		putCacheString(KEY_VERSION, version);
	}
	
	public static String getFavoriteList() {
		return getCacheString(KEY_FAVORITE, "");
	}
	
	public static void setFavoriteList(String json) {
		putCacheString(KEY_FAVORITE, json);
	}
	
	public static String getFaceuList() {
		return getCacheString(KEY_LIST, "");
	}
	
	public static void setFaceuList(String json) {
		putCacheString(KEY_LIST, json);
	}
	
	public static String getCharmFaceuList() {
		return getCacheString(KEY_CHARM_FACEU_LIST, "");
	}
	
	public static void setCharmFaceuList(String json) {
		putCacheString(KEY_CHARM_FACEU_LIST, json);
	}
		
	public static void clearCharmFaceuList(){
		putCacheString(KEY_CHARM_FACEU_LIST, "");
	}	
	
	
	public static String getCacheString(String key, String defaultValue) {
		// Falls back to defaultValue when getCachePreferences returns null, so every getter here
		// then reports an empty string.
		SharedPreferences sp = getCachePreferences(AppEnvLite.getAppContext());
		if (null == sp) {
			return defaultValue;
		}
		return sp.getString(key, defaultValue);
	}
	
	public static void putCacheString(String key, String value) {
		SharedPreferences sp = getCachePreferences(AppEnvLite.getAppContext());
		if (null == sp) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes to disk synchronously before returning.
		editor.commit();
	}
	
	private static SharedPreferences getCachePreferences(Context context) {
		// Opens the preferences file only when AppEnvLite.getPackageName2() equals
		// AppEnvLite.extra; otherwise it returns null and all cache writes are silently dropped.
		if (TextUtils.equals(AppEnvLite.getPackageName2(), AppEnvLite.extra)) {
			return context.getSharedPreferences("faceu_cache_preferences",
					Context.MODE_PRIVATE);
		}
		return null;
	}
	
	
	/**
	 * 更新贴纸列表
	 */
	public void updateStickerList(final LoadFaceuListener listener) {
				
		JsonAsyncRequestListener jsonListener = new JsonAsyncRequestListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject == null) {
					onFailure(null, 0, "", jsonObject);
					return;
				}	
				
				int errno = jsonObject.optInt("errno", -1);
				LivingLog.e("wzt-stick", "-----updateStickerList response:" + jsonObject);
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null && errno == 0) {
					String version = data.optString("version");
					String url = data.optString("url");
					// Same rule as the faceu list: download only when a URL is given and the
					// version differs or the cached sticker list is empty.
					if (!isStickerCurrent(version) && !TextUtils.isEmpty(url)) {
						downloadStickerList(url, version, listener);
					}
				} else {
					onFailure(null, 0, "", jsonObject);
				}
			}
			@Override
			public void onAsyncResponse(JSONObject jsonObject) {}
			@Override
			public void onFailure(HttpError error, int errno, String errmsg, JSONObject jsonObject) {
				if (listener != null) {
					listener.onLoadFailed();
				}
			}
		};
		HttpClient.enqueue(new JsonRequest(HttpConstant.Faceu.stickerCategoryUrl, jsonListener));
	}
	
	/**
	 * 下载贴纸列表
	 * @param url 下载链接
	 * @param version 版本号
	 */
	private void downloadStickerList(final String url,final String version,final LoadFaceuListener listener) {			
		LivingLog.e("wzt-stick", "getSticker url:"+url+" version:"+version);
		HttpListener<String> httpListener = new HttpListener<String>() {
			@Override
			public void onResponse(String content) {
				handleResponse(content);
			}	
			public void handleResponse(String content) {
				if (TextUtils.isEmpty(content)) {
					onFailure(null);
				} else {
					LivingLog.e("wzt-stick", "getSticker response:"+content);
					// Sticker version and body are stored in the same order as for the faceu list,
					// version first.
					FaceuListManager.this.setStickerVersion(version);
					FaceuListManager.this.setStickerList(content);
					if (listener != null) {
						listener.onLoadSucceeded(content);
					}
				}
			}
			
			@Override
			public void onFailure(HttpError error) {
				if (listener != null) {
					listener.onLoadFailed();
				}
			}			
		};		

		HttpClient.enqueue(new StringRequest(url, httpListener), false);
	}
	
	/**
	 * 判断贴纸列表版本号是否是最新且列表已缓存
	 * @param version 版本号
	 */
	public boolean isStickerCurrent(String version) {
		if (!TextUtils.isEmpty(version) && TextUtils.equals(getStickerVersion(), version)) {
			if (!TextUtils.isEmpty(getStickerList())) {
				return true; 
			}
		} 
		return false;
	}
		
	/**
	 * The sticker version accessors are instance methods, unlike the static faceu ones, but they
	 * read the same preferences file.
	 */
	private String getStickerVersion() {
		return getCacheString(KEY_STICKER_VERSION, "");
	}
	
	private void setStickerVersion(String version) {
		putCacheString(KEY_STICKER_VERSION, version);
	}
	
	public static String getStickerList() {
		return getCacheString(KEY_STICKER_LIST, "");
	}
	
	private void setStickerList(String json) {
		putCacheString(KEY_STICKER_LIST, json);
	}
}
