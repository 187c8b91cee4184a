/*
 * Encrypts mSecurityPostParams as JSON for a text/plain POST body and returns the decrypted
 * response text to the StringRequest superclass.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.engine.utils.HttpEncryptUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SecurityPostStringRequest extends StringRequest {
    public SecurityPostStringRequest(String url, HttpListener listener){
        super(1,url,listener);
    }

    @Override
    public RequestBody getRequestBody() {
        String json = "";
        if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
            json = JSONUtils.toJson(mSecurityPostParams);
        }
        String content = HttpEncryptUtils.encrypt( json);
        return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
    }

    @Override
    protected String parseResponse(Response response) {
        if (response == null) return null;
        String result = "";
        String body = "";
        try {
            body = response.body().string();
            if (!TextUtils.isEmpty(body)) {
                result = HttpEncryptUtils.decrypt(body);
                // A successful decrypt returns at once, leaving failureReported untouched.
                return result;
            } else {
                HLog.log(TAG, "httprequest:" + getUrl() + "   ---   body:" + body);
                // Empty bodies and any exception are reported through onFailure, then fall through
                // to set failureReported and return null.
                onFailure(new HttpError("body is null"));
            }
        } catch (Exception e) {
            HLog.log(TAG, "httprequest:" + getUrl() + "   ---   body:" + body);
            onFailure(new HttpError(e.toString()));
            e.printStackTrace();
        }
        failureReported = true;
        return null;
    }


}
