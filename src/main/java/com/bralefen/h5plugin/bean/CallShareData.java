package com.bralefen.h5plugin.bean;

import org.json.JSONObject;

/**
 * A page's pending callShare: the JavaScript callback to answer and the request it sent.
 */
public class CallShareData {

    public String callback;
    public JSONObject params;
}
