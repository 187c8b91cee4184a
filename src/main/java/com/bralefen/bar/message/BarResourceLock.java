/*
 * Parses a resource lock push for a user into public fields and adds nothing to the Parcel format;
 * missing keys give empty strings or 0.
 */
package com.bralefen.bar.message;

import android.annotation.SuppressLint;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class BarResourceLock extends BasePushMessage {
    public String uid;
    public String resource_id;
    public int type;
    public int unlocked;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        uid = json.optString("uid");
        resource_id = json.optString("resource_id");
        type = json.optInt("type");
        unlocked = json.optInt("unlocked");
    }
}
