/*
 * Holds video lists in one process-wide map keyed by tag strings. List screens fill it before
 * opening the detail page, and VideoDetailActivity reads one tag and then clears all of them. Most
 * cache methods skip null or empty lists, leaving any earlier list for that tag in place;
 * cachePersonalWork stores whatever it gets. The single instance is created with double-checked
 * locking, while the map itself is read and written without locks.
 */
package com.bralefen.video;

import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仅是为小视频页的缓存使用的，不具备完善的通用性
 */

public class VideosPagerManager {
	/**
	 * Tags without public are reachable only from this package.
	 */
	static final String TAG_SQUARE = "tag_square";
	static final String TAG_MOMENTS = "tag_moments";
	static final String TAG_FOCUS = "tag_focus";
	static final String TAG_NEARBY = "tag_nearby";
	static final String TAG_HOT_DYNAMIC = "tag_hot_dynamic";
	static final String TAG_USER = "tag_user";
	public static final String TAG_DYNAMIC = "tag_dynamic";
	public static final String TAG_FOLLOW = "tag_follow";
	public static final String VIDEO_NEARBY = "video_nearby";
	public static final String PERSONAL_WORK = "personal_work";
	public static final String TAG_PENGPENG_VIDEO = "tag_pengpeng_video";
	public static final String TAG_MY_WORKS = "tag_my_works";
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance.
	 */
	private static volatile VideosPagerManager instance;

	/**
	 * Values are raw Lists, so VideoFeed and MomentItemBean lists share the map and the reader
	 * casts them.
	 */
	private Map<String, List> cache = new HashMap<String, List>();

	private VideosPagerManager() {
	}

	public static VideosPagerManager getInstance() {
		if (instance == null) {
			synchronized (VideosPagerManager.class) {
				if (instance == null) {
					instance = new VideosPagerManager();
				}
			}
		}
		return instance;
	}

	public void cacheMyWorks(List<VideoFeed> list){
		if(Utils.isEmpty(list)){
			return;
		}

		cache.put(TAG_MY_WORKS, list);
	}

	public void cacheSquare(List<VideoFeed> list) {
		if(Utils.isEmpty(list)){
			return;
		}
		cache.put(TAG_SQUARE, list);
	}

	public void cachePengpengVideos(List<VideoFeed> list) {
		if (!Utils.isEmpty(list)) {
			cache.put(TAG_PENGPENG_VIDEO, list);
		}
	}

	public void cacheFocus(List<VideoFeed> list) {
		if(Utils.isEmpty(list)){
			return;
		}
		cache.put(TAG_FOCUS, list);
	}

	public void cacheHotDynamic(List<VideoFeed> list) {
		if (Utils.isEmpty(list)) {
			return;
		}
		cache.put(TAG_HOT_DYNAMIC, list);
	}

	public void cacheNearby(List<VideoFeed> list) {
		if(Utils.isEmpty(list)){
			return;
		}
		cache.put(TAG_NEARBY, list);
	}

	/**
	 * Stores under any caller-supplied key with the same empty-list skip.
	 */
	public void put(String key, List<VideoFeed> value) {
		if (Utils.isEmpty(value)) {
			return;
		}
		cache.put(key, value);
	}

	public void cacheMoments(List<MomentItemBean> list) {
		if(Utils.isEmpty(list)){
			return;
		}
		cache.put(TAG_MOMENTS, list);
	}

	/**
	 * Package-private and removes every tag at once.
	 */
	void clear() {
		cache.clear();
	}

	public void cachePersonalWork(List<VideoFeed> list) {
		// Stores null or empty lists as well, replacing an earlier entry.
		cache.put(PERSONAL_WORK, list);
	}

	/**
	 * Returns null when the map is empty or the key is absent.
	 */
	public List get(String key) {
		if (cache.size() > 0) {
			return cache.get(key);
		}
		return null;
	}

	/**
	 * Fills the VIDEO_NEARBY tag that the detail page reads for source 12.
	 */
	public void cacheVideoNearby(List personalWork) {
		if (Utils.isEmpty(personalWork)) {
			return;
		}
		cache.put(VIDEO_NEARBY, personalWork);
	}
}
