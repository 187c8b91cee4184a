/*
 * Holds a push with title, contents, creatime and batchid, read after the base fields, and takes
 * its notification id from the trace id's hash.
 */
package com.bralefen.push.bean;

import org.json.JSONObject;

public class PushSecrateBean extends BasePushMessage {
    public String title;
    public String contents;
	public String creatime;


    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        title = object.optString("title");
        contents = object.optString("contents");
        creatime = object.optString("creatime");
        batchid = object.optString("batchid");

		mnID = mTraceid.hashCode();
    }

}
