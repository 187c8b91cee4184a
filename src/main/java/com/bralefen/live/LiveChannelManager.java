/*
 * Keeps one shared copy of the live channel list. getChannelInfo fills it on first use by parsing
 * a preference string. The response listener that refreshChannels builds replaces it, writes its
 * data field back under channelInfoKey and reports to an optional ResetCallback. The cname lookups
 * scan the list in order and return null or false when no info or list is loaded. clearChannelInfo
 * drops both the in-memory copy and the stored string, so the next getChannelInfo finds nothing
 * until new info is stored.
 */
package com.bralefen.live;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播频道信息管理
 */
public class LiveChannelManager {

	public static final String channelInfoKey = "live_channel_info_key";

	public static final String firstGameChannelKey = "live_first_game_channel";

	/**
	 * Created eagerly as a singleton, so every caller reads and replaces the same channelInfo.
	 */
	private static LiveChannelManager instance = new LiveChannelManager();

	public static LiveChannelManager getInstance() {
		return instance;
	}

	private Map<String, LiveChannelItem> channelItemMap = new HashMap<String, LiveChannelItem>();
	private LiveChannelInfo channelInfo;

	private LiveChannelManager() {
	}

	public LiveChannelInfo getChannelInfo() {
		// Only a null field triggers a read, so after a failed or empty read each call repeats the
		// preference lookup and may still return null.
		if (channelInfo == null) {
			loadChannelInfo();
		}

		return channelInfo;
	}

	public interface ResetCallback {
		void onChannelsLoaded(LiveChannelInfo info);

		void onChannelsFailed();
	}

	public void loadChannelInfo() {
		readChannelInfoFromPrefs();
	}

	private void readChannelInfoFromPrefs() {
		String result = PreferenceManager.getString(channelInfoKey);
		if (!TextUtils.isEmpty(result)) {
			try {
				// A parse failure is swallowed and leaves channelInfo unchanged, which is null on
				// a first load.
				channelInfo = JSONUtils.fromJson(LiveChannelInfo.class, result);
			} catch (Exception e) {
			}
		}
	}

	public void refreshChannels(final ResetCallback callback) {

		ModelRequestListener requestListener = new ModelRequestListener<LiveChannelInfo>() {

			@Override
			public void onAsyncResponse(LiveChannelInfo response) {

			}

			@Override
			public void onResponse(LiveChannelInfo channelInfo) {
				handleChannelResponse(channelInfo);
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, LiveChannelInfo channelInfo) {
				handleChannelFailure(error, errno, errmsg, channelInfo);
			}

			void handleChannelResponse(LiveChannelInfo channelInfo) {
				// A null response leaves the cached info and the stored string untouched, and no
				// callback is called.
				if (channelInfo == null) {
					return;
				}

				LiveChannelManager.this.channelInfo = channelInfo;
				// Stores the response's raw data string, which readChannelInfoFromPrefs later
				// parses as a whole LiveChannelInfo.
				PreferenceManager.setString(channelInfoKey, LiveChannelManager.this.channelInfo.data);

				if (LiveChannelManager.this.channelInfo.list != null) {
					// The scan is skipped once firstGameChannelKey is true. While it is false, any
					// item with start_type "1" sets the flag and removes the channel_tip_key
					// preference, so later responses skip the scan.
					if (!PreferenceCacheManager.getBoolean(firstGameChannelKey, false)) {
						for (LiveChannelItem item : LiveChannelManager.this.channelInfo.list) {
							if (TextUtils.equals(item.start_type, "1")) {
								PreferenceCacheManager.setBoolean(firstGameChannelKey, true);
								PreferenceManager.remove("channel_tip_key");
							}
						}
					}
				}

				if (callback != null) {
					callback.onChannelsLoaded(channelInfo);
				}
			}

			private void handleChannelFailure(HttpError error, int errno, String errmsg, LiveChannelInfo channelInfo) {
				LogManager.getInstance().d("get live channel failed");
				if (callback != null) {
					callback.onChannelsFailed();
				}
			}
		};

		ModelRequest<LiveChannelInfo> request = new ModelRequest<LiveChannelInfo>(HttpConstant.TOPIC.LIVE_CHANNELS,
				requestListener);
	}

	public String getChannelIcon(String cname) {
		if (cname == null) {
			return null;
		}

		if (channelInfo == null || channelInfo.list == null) {
			return null;
		}

		for (LiveChannelItem item : channelInfo.list) {
			if (cname.equals(item.cname)) {
				return item.icon;
			}
		}

		return null;
	}
	
	public String getChannelBanner(String cname) {
		if (cname == null) {
			return null;
		}

		if (channelInfo == null || channelInfo.list == null) {
			return null;
		}

		for (LiveChannelItem item : channelInfo.list) {
			if (cname.equals(item.cname)) {
				return item.banner;
			}
		}

		return null;
	}

	public boolean hasChannel(String cname) {
		if (TextUtils.isEmpty(cname)) {
			return false;
		}

		if (channelInfo == null || channelInfo.list == null) {
			return false;
		}

		for (LiveChannelItem item : channelInfo.list) {
			if (cname.equals(item.cname)) {
				return true;
			}
		}

		return false;
	}

	public void clearChannelInfo() {
		channelInfo = null;
		PreferenceManager.remove(channelInfoKey);
	}
}
