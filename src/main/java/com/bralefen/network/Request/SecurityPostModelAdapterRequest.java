package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.bean.feed.IParser;
import com.bralefen.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * ModelAdapterRequest whose request params and response body are both encrypted, as in
 * SecurityPostModelRequest. It posts unless a method is given. An empty or undecryptable body
 * comes back as "", which onResponse reports as a failure; an unreadable one stays null, already
 * reported by the base class.
 */
public class SecurityPostModelAdapterRequest<T> extends ModelAdapterRequest<T> {
    private static final String logTag = "SecurityPostModelAdapterRequest";

    public SecurityPostModelAdapterRequest(String url) {
        super(1, url);
    }

    public SecurityPostModelAdapterRequest(int method, String url, ModelRequestListener listener) {
        super(method, url, listener);
    }

    public SecurityPostModelAdapterRequest(int method, String url, ModelRequestListener listener, IParser parser) {
        super(method, url, listener, parser);
    }

    @Override
    protected String readBody(Response response) {
        String pre = super.readBody(response);
        if (TextUtils.isEmpty(pre)) {
            HLog.log(logTag, "httprequest:" + getUrl() + "   ---   body:" + pre);
            return pre;
        }
        try {
            return HttpEncryptUtils.decrypt(pre);
        } catch (Exception e) {
            e.printStackTrace();
            HLog.log(logTag, "httprequest:" + getUrl() + "   ---   body:" + pre);
            return "";
        }
    }

    @Override
    public RequestBody getRequestBody() {
        String json = "";
        if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
            if (!mSecurityPostParams.containsKey("platform")) {
                mSecurityPostParams.put("platform", "1");
            }
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        LogUtils.log(logTag, "getRequestBody:json:" + json);
        return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), HttpEncryptUtils.encrypt(json));
    }
}
