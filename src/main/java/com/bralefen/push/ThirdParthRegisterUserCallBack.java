/*
 * Reports the system push channel's registration to the app server. On register it queues a
 * request to REGISTER_PUSH_CHANNEL carrying the channel and registration id; on unregister it
 * queues the same request with an empty pushid. Responses are only logged. Any exception while
 * building or queuing the request is caught and logged, so neither callback throws to its caller.
 */
package com.bralefen.push;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.utils.LivingLog;

public class ThirdParthRegisterUserCallBack implements PushInitManager.RegisterUserCallBack{

    private static final String TAG = "OppoInitPushAgent";
    @Override
    public void onRegisterSystemChannel(final String channel,String registerId) {
        try {
            LivingLog.e(TAG, String.format("onRegisterSystemChannel channel:%s,registerId:%s", channel,registerId));

            // The listener only logs; nothing is retried or passed back to the push layer.
            HttpListener httpListener = new HttpListener<String>() {
                @Override
                public void onFailure(HttpError error) {
                    LivingLog.e(TAG, String.format("onRegisterSystemChannel onFailure %s", String.valueOf(error)));
                }

                @Override
                public void onResponse(String response) {
                    LivingLog.e(TAG, String.format("onRegisterSystemChannel onResponse %s", response));

                    // An empty body counts as a failure and goes through onFailure with a null
                    // error, which String.valueOf logs as null.
                    if (TextUtils.isEmpty(response)){
                        onFailure(null);
                    }
                }
            };

            StringRequest request = new StringRequest(1,
                    HttpConstant.Other.REGISTER_PUSH_CHANNEL,
                    httpListener);
            request.addParam("push_channel", channel);
            request.addParam("pushid", registerId);

            LivingLog.e(TAG, String.format("channel:%s,push_channel:%s",channel,registerId));
            HttpClient.addRequest(request,true);
        }catch (Exception e){
            LivingLog.logError(TAG,e.getLocalizedMessage(),e);
        }
    }

    @Override
    public void onUnRegisterSystemChannel(final String channel) {
        try {
            LivingLog.e(TAG, String.format("onUnRegisterSystemChannel channel:%s", channel));

            HttpListener httpListener = new HttpListener<String>() {
                @Override
                public void onFailure(HttpError error) {
                    LivingLog.e(TAG, String.format("onUnRegisterSystemChannel onFailure %s", String.valueOf(error)));
                }

                @Override
                public void onResponse(String response) {
                    LivingLog.e(TAG, String.format("onUnRegisterSystemChannel onResponse %s", response));

                    // Same empty-body rule as registration.
                    if (TextUtils.isEmpty(response)){
                        onFailure(null);
                    }
                }
            };

            StringRequest request = new StringRequest(1,
                    HttpConstant.Other.REGISTER_PUSH_CHANNEL,
                    httpListener);
            request.addParam("push_channel", channel);
            // The only difference from the register request is this empty pushid.
            request.addParam("pushid", "");

            LivingLog.e(TAG, String.format("channel:%s",channel));
            HttpClient.addRequest(request,true);
        }catch (Exception e){
            LivingLog.logError(TAG,e.getLocalizedMessage(),e);
        }
    }
}
