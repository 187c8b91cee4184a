/*
 * Sends encrypted JSON parameters and decrypts the response before ModelRequest's envelope
 * parsing. Only readBody and getRequestBody change; success, failure and event-bus handling stay
 * in ModelRequest.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.network.HttpError;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SecurityPostModelRequest<T> extends ModelRequest {
    private static final String logTag="SecurityPostModelRequest";

    public SecurityPostModelRequest(String url,ModelRequestListener listener){
        this(1,url,listener);
    }

    public SecurityPostModelRequest(int method, String url,ModelRequestListener listener) {
        super(method,url, listener);
    }

    @Override
    protected String readBody(Response response) {
        String bodyStr = "";
        String pre = "";
        try {
            pre = response.body().string();
            LogUtils.log(logTag,"getData:bodyStr:"+pre);
            if (!TextUtils.isEmpty(pre)) {
                bodyStr = HttpEncryptUtils.decrypt(pre);
                LogUtils.log(logTag,"getData:data:"+bodyStr);
            } else {
                HLog.log(logTag, "httprequest:" + getUrl() + "   ---   body:" + pre);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HLog.log(logTag, "httprequest:" + getUrl() + "   ---   body:" + pre);
            // Called directly rather than posted; deliverFailure logs and posts the listener call
            // to the main thread itself.
            deliverFailure(new HttpError(e), 2, "解析失败", null);
            bodyStr = "";
            bodyReadFailed = true;
        }

        return bodyStr;
    }

    @Override
    public RequestBody getRequestBody() {
        String json = "";
        if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
            // platform defaults to "1" only when other parameters exist; an empty map stays empty
            // and an empty string is encrypted.
            if(!mSecurityPostParams.containsKey("platform")){
                mSecurityPostParams.put("platform","1");
            }
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        LogUtils.log(logTag,"getRequestBody:json:"+json);
        String content = HttpEncryptUtils.encrypt( json);
        LogUtils.log(logTag,"getRequestBody:content:"+content);
        return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
    }
}
