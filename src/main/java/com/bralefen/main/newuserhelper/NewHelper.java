/*
 * Fetches the new-user activity from the server and decides, from a stored timestamp, whether
 * another fetch is due. requestNewUserAction sends the token, is_new flag and source, parses the
 * JSON reply and always reports back through the listener. It passes code 2 with a filled bean
 * only when the data object carries a non-empty url, and code 1 otherwise, including on network or
 * parse failure. isRequestNeeded reads the timestamp that saveRequestTime writes under the same
 * preference key, so callers must save the time after a request for the once-a-day check to hold.
 */
package com.bralefen.main.newuserhelper;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.LivingLog;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NewHelper {

	private static NewHelper instance=null;
	/**
	 * The null check and creation both run under the class lock, so concurrent first callers still
	 * share one instance.
	 */
	public static NewHelper getInstance(){
		synchronized (NewHelper.class) {
			if(instance==null){	
				instance = new NewHelper();
			}		
		}
		return instance;
	}
    public void requestNewUserAction(String token, int isNew, String from, final NewUserActionListener listener) {
        HttpListener<String> httpListener = new HttpListener<String>() {

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    NewUserActionBean bean = null;
                    LivingLog.log("newUserActions", "新用户活动返回" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject dataObject = object.optJSONObject("data");
                        // An empty "{}" data object is treated like a missing one, so bean stays
                        // null and the listener gets code 1.
                        if (dataObject != null && !"{}".equals(dataObject.toString().trim())) {
                            bean = JSONUtils.fromJson(NewUserActionBean.class, dataObject.toString());
                            // Keeps the raw data JSON on the bean alongside the parsed fields.
                            bean.data = dataObject.toString();
                        }
                        // A bean parsed without a url is still passed to the listener, but with
                        // code 1 rather than 2.
                        if (bean != null && !TextUtils.isEmpty(bean.url)) {
                            bean.errno = object.optInt("errno");
                            bean.errmsg = object.optString("errmsg");
                            bean.time = object.optLong("time");
                            bean.consume = object.optInt("consume");
                            bean.md5 = object.optString("md5");
                            if (listener != null) {
                                listener.onNewUserAction(bean, 2);
                            }
                        } else {
                            if (listener != null) {
                                listener.onNewUserAction(bean, 1);
                                LivingLog.log("newUserActions", "新用户活动返回    data==null");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors take the failure path, so the listener receives (null, 1).
                        onFailure(null);
                    }
                } else {
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (listener != null) {
                    listener.onNewUserAction(null, 1);
                }
            }
        };

        StringRequest stringRequest = new StringRequest(0, HttpConstant.NewUserAction.URL, httpListener);
        stringRequest.addParam("token", token);
        stringRequest.addParam("is_new", String.valueOf(isNew));
        stringRequest.addParam("from", from);
        HttpClient.send(stringRequest);
    }
	
	/**
	 * With no saved time the default 0 makes the gap exceed a day, so it returns true. Saved at
	 * 23:00 and checked at 01:00 the next day gives a 2-hour gap on different dates, so also true.
	 * A saved time later than now and less than a day away returns false.
	 */
	public boolean isRequestNeeded(){
		long trequeststamp = PreferenceManager.getLong("newuseraction",0l);
		long currenttime=System.currentTimeMillis();
		// 86400000 ms is 24 hours.
		if(currenttime-trequeststamp>86400000L) return true;
		return !isSameDay(trequeststamp, currenttime)&&currenttime>trequeststamp;
	}
	
	public boolean isSameDay(long timeStamp1,long timeStamp2){
		boolean res = true;
		// Compares calendar dates in the default time zone as yyyy-MM-dd strings.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String ymd1 = fmt.format(timeStamp1);
		String ymd2 = fmt.format(timeStamp2);
		if(!ymd1.equals(ymd2)) res = false;
		return res;
	}	
	
	/**
	 * Must use the same key that isRequestNeeded reads.
	 */
	public void saveRequestTime(long timestamp){
		PreferenceManager.putLong("newuseraction",timestamp);
	}	
}
