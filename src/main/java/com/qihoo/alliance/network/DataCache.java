/*
 * Lazily creates a single process-wide cache over private shared preferences, where string values
 * share one save time.
 */
package com.qihoo.alliance.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.alliance.utils.DebugLog;

public class DataCache {
	private static DataCache dataCache;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static final long OVERDUE = 28800000;//8小时更新数据一次

	public static DataCache getInstance(Context context) {
		if (dataCache == null) {
			synchronized (DataCache.class) {
				if (dataCache == null) {
					dataCache = new DataCache(context);
				}
			}
		}
		return dataCache;
	}
	
	private DataCache(Context context){
		prefs = context.getSharedPreferences("allinance_datacache",
				Context.MODE_PRIVATE);
		if(prefs != null){
			editor = prefs.edit();
		}
	}
	
	protected void savaData(String key,String data){
		if(editor != null){
			editor.putString(key, data);
			// All keys share this one time entry, so saving any key also refreshes the age of
			// every other key.
			editor.putLong("time", System.currentTimeMillis());
			DebugLog.logi("QihooAllianceSDK", "DataCache save at "+System.currentTimeMillis());
			editor.commit();
		}
	}
	
	protected String readData(String key){
		String data = prefs.getString(key, null);
		long time = prefs.getLong("time", 0);
		// Returns null for a missing or empty value, a missing time, or an age of OVERDUE or more;
		// for example, a value saved 9 hours ago reads as null.
		if( TextUtils.isEmpty(data) || time <=0 || System.currentTimeMillis()-time >= OVERDUE){
			return null;
		}
		DebugLog.logi("QihooAllianceSDK", "DataCache read at "+time);
		return data;
	}
}
