/*
 * Holds process-wide app settings in static fields, filled lazily from the Android context,
 * assets, preferences and system files. init must be called first because most getters go through
 * the stored context. getChannel resolves the distribution channel from several sources, then lets
 * a HumeSDK channel and a market track channel override it. getTrackId and getHuaweiChannel read
 * that track data from a market content provider and cache it in memory and preferences. isOffline
 * reads an offline flag and timestamp from an asset.
 */
package com.bralefen.env;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.engine.logfile.HLog;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEnvLite {
	static  final String TAG = "AppEnv";

	public static final boolean DEBUG = false;

	public static String appSecret = "YOUR_APP_SECRET";

	public static String extra;

	protected static String cachedVersionName = "";

	public static boolean offline = false;

	/**
	 * 0 means offline.dat has not been read yet; isOffline reloads the asset while it stays 0.
	 */
	public static long offlineTimestamp = 0;
	protected static long cachedTimestamp = -1;

	public static boolean enabled = false;

	public static final boolean DEBUG_FLAG = false;
	private static boolean verbose = DEBUG_FLAG;
	private static Context appContext;
	/**
	 * Preset to a non-empty value, so getPackageName2 returns it and never reaches the context's
	 * package name.
	 */
	private static String packageName = "com.fentavex.hualian";
	private static String dyloadDir;

	private static String channel = "";
	/**
	 * Preference key for the cached channel, trailing space included; stored values are only found
	 * under this exact string.
	 */
	private static final String CHANNEL_KEY = "key_channel ";
	private static final String HUAWEI_TRACK_URI = "content://com.huawei.appmarket.commondata/item/5";
	private static final int COLUMN_ENTER_TIME = 1;
	private static final int COLUMN_INSTALL_TIME = 2;
	private static final int COLUMN_DOWNLOAD_TIME = 3;
	private static final int COLUMN_TRACK_ID = 4;
	private static String TRACK_ID_KEY = "key_huawei_track_id";
	private static String trackId;

	private static String TRACK_CHANNEL_KEY = "key_huawei_track_channel";
	private static String huaweiChannel;

	public static Context getAppContext() {
		return appContext;
	}

	public static Context getContext() {
		return appContext;
	}

	public static void init(Context context) {
		// dyloadDir is derived here, so getDyloadDir and getDyloadPath return null until init
		// runs.
		AppEnvLite.appContext = context;
		AppEnvLite.dyloadDir = getAppContext().getFilesDir().getAbsolutePath()
				+ "/dyload/";
	}

	public static String getVersionName() {
		return ""+1+"."+11+".21."+1+2;
	}

	/** The platform name sent in the common query. */
	public static String getPlatform() {
		return "android";
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
	}

	public static String getAppName() {
		return getAppContext().getApplicationInfo().loadLabel(getAppContext().getPackageManager()).toString();
	}

	public static String getPackageName() {
		return getPackageName2();
	}

	public static String getPackageName2() {
		if (TextUtils.isEmpty(packageName)) {
			packageName = getAppContext().getPackageName();
		}
		return packageName;
	}

	public static String getDyloadDir() {
		return dyloadDir;
	}

	public static String getDyloadPath() {
		return dyloadDir;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		AppEnvLite.enabled = enabled;
	}

	public static synchronized String getCachedVersionName() {
		// On a failed lookup the field stays empty and the lookup is retried on the next call.
		if (TextUtils.isEmpty(cachedVersionName)) {
			try {
				PackageInfo pkg;
				synchronized (getAppContext()) {
					pkg = getAppContext().getPackageManager().getPackageInfo(
							getAppContext().getPackageName(), 0);
				}
				cachedVersionName = pkg.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cachedVersionName;
	}

	public static int getVersionCode() {
		return 1010121012;
	}

	public static String getChannel() {
		// Resolved only while the field is empty: the system cid.dat file first, then the
		// preference, then the cid.dat asset, whose result is saved to the preference.
		if (TextUtils.isEmpty(channel)) {
			try {
				InputStream myInput = new FileInputStream(
						"/system/etc/hjconfig/cid.dat");
				InputStreamReader reader = new InputStreamReader(myInput);
				BufferedReader br = new BufferedReader(reader);
				String cid = br.readLine();
				if (!TextUtils.isEmpty(cid)) {
					channel = cid;
				}
				br.close();
				reader.close();
				myInput.close();
			} catch (FileNotFoundException e) {
				LivingLog.writeLog(TAG, "NOT FIND /system/etc/hjconfig/cid.dat");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(channel)) {
				channel = PreferenceManagerLite.getStringValue(CHANNEL_KEY);
			}
			if (TextUtils.isEmpty(channel)) {
				AssetManager assetManager = getAppContext().getAssets();
				try {
					InputStream myInput = assetManager.open("cid.dat");
					InputStreamReader reader = new InputStreamReader(myInput);
					BufferedReader br = new BufferedReader(reader);
					String cid = br.readLine();
					if (!TextUtils.isEmpty(cid)) {
						channel = cid;
					} else {
						// Used only when the asset's first line is empty; if the asset cannot be
						// opened, channel stays empty and that empty value is still saved.
						channel = "shoujizhushou";
					}
					br.close();
					reader.close();
					if (myInput != null) {
						myInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				PreferenceManagerLite.setStringValue(CHANNEL_KEY, channel);
			}
		}

		// Queried on every call, not cached; a non-empty value overwrites the stored field, so
		// later calls skip the file and preference lookups.
		String toutiaoChannel = HumeSDK.getChannel(getAppContext());
		LivingLog.writeLog(TAG, "channel = " + channel + ",toutiaoChannel="
				+ toutiaoChannel);
		if (!TextUtils.isEmpty(toutiaoChannel)) {
			channel = toutiaoChannel;
		}
		if(TextUtils.equals("huawei",channel)){
			String track = getHuaweiChannel();
			// Both empty and "0" mean no track channel, leaving the channel unchanged.
			if(!TextUtils.isEmpty(track)&&!TextUtils.equals(track,"0")){
				channel = huaweiChannel;
			}
		}

		return channel;
	}
	/**
	 * Checks the memory cache, then the preference, then queries the content provider with this
	 * package name as the selection argument; only a non-empty result is cached and parsed.
	 */
	public static String getTrackId(){
		if (!TextUtils.isEmpty(trackId)){
			return trackId;
		}
		String id = PreferenceManagerLite.getStringValue(TRACK_ID_KEY);
		if(!TextUtils.isEmpty(id)){
			trackId = id;
			return trackId;
		}
		Uri uri = Uri.parse(HUAWEI_TRACK_URI);
		// 获取内容解析
		ContentResolver resolver = getAppContext().getContentResolver();
		// 查询数据
		// 获得游标
		Cursor cursor = null;
		String json = null;
		try{
			cursor = resolver.query(uri, null, null,new String[]{getPackageName2()}, null);
			//只获取一条数据，不遍历
			if (cursor != null) {
				// With an empty cursor moveToFirst returns false and a later getString throws,
				// which the catch turns into a log line and a null result.
				cursor.moveToFirst();
					Log.i(TAG, "packageName=" + getPackageName2());
				// Column COLUMN_TRACK_ID exists only when the count exceeds its index, so fewer
				// columns means the provider lacks track data.
				if(cursor.getColumnCount()>COLUMN_TRACK_ID) {
					Log.i(TAG, "enter appgallery time=" + cursor.getString(COLUMN_ENTER_TIME));
					Log.i(TAG, "installed time=" + cursor.getString(COLUMN_INSTALL_TIME));
					Log.i(TAG, "donwload time=" + cursor.getString(COLUMN_DOWNLOAD_TIME));
					Log.i(TAG, "track id=" + cursor.getString(COLUMN_TRACK_ID));
					 json = cursor.getString(COLUMN_TRACK_ID);
				}else{
					Log.e(TAG, "appgallery not support");
				}

			}
		}catch (Exception e){
			HLog.write(TAG, "getTrackId exception:" + e.getMessage());
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!TextUtils.isEmpty(json)){
			trackId = json;
			try{
				PreferenceManagerLite.setStringValue(TRACK_ID_KEY, json);
				JSONObject jsonObject = new JSONObject(json);
				// The JSON's channel field becomes the track channel that getChannel uses; a parse
				// failure leaves the raw id cached but the channel unset.
				huaweiChannel = jsonObject.optString("channel");
				PreferenceManagerLite.setStringValue(TRACK_CHANNEL_KEY, huaweiChannel);
				HLog.write(TAG,"json channel id="+jsonObject.optString("channel"));
				HLog.write(TAG,"json callback="+jsonObject.optString("callback"));
				HLog.write(TAG,"json taskid="+jsonObject.optString("taskid"));
				HLog.write(TAG,"json subTaskId ="+jsonObject.optString("subTaskId "));
				HLog.write(TAG,"json RTAID ="+jsonObject.optString("RTAID "));
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Memory first, then preference, then a full getTrackId query, which sets huaweiChannel as a
	 * side effect; "0" is treated like empty, and the result can be null.
	 */
	private static String getHuaweiChannel(){
		if (!TextUtils.isEmpty(huaweiChannel) && !TextUtils.equals(huaweiChannel,"0")){
			return huaweiChannel;
		}
		String channel = PreferenceManagerLite.getStringValue(TRACK_CHANNEL_KEY);
		if(!TextUtils.isEmpty(channel) && !TextUtils.equals(channel,"0")){
			huaweiChannel = channel;
			return huaweiChannel;
		}
		getTrackId();
		return huaweiChannel;
	}

	public static boolean isOffline() {
		if (offlineTimestamp == 0) {
			AssetManager assetManager = getAppContext().getAssets();
			try {
				InputStream myInput = assetManager.open("offline.dat");
				InputStreamReader reader = new InputStreamReader(myInput);
				BufferedReader br = new BufferedReader(reader);
				String line = br.readLine();
				// The first line turns offline on only when it trims to "true"; nothing here turns
				// it back off.
				if (!TextUtils.isEmpty(line) && "true".equals(line.trim())) {
					offline = true;
				}
				line = br.readLine();
				if (!TextUtils.isEmpty(line)) {
					offlineTimestamp = Long.parseLong(line.trim());
				}
				br.close();
				reader.close();
				if (myInput != null) {
					myInput.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing asset or an unparsable second line, stores a
				// fixed fallback timestamp, which also stops further reloads.
				offlineTimestamp = 1458896655;
			}
		}
		return offline;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean b) {
		verbose = b;
	}
}
