package com.qihoo.qchat.agent;

import org.json.JSONObject;

/** Result of a dispatcher request: the "data" object of its answer, or an error. */
public interface DispatcherDataCallback {
    void onSuccess(JSONObject data);

    void onError(int code, String errmsg);
}
