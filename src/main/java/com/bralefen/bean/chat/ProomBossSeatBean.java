/*
 * Reads a room id, version, type string and a boss seat user parsed from the info text, and always
 * accepts the message.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;

public class ProomBossSeatBean extends BaseChat {

    public int prid;
    public int version;
    public BossSeatUserInfoBean userInfo;
    public String type;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        prid = json.optInt("prid");
        version = json.optInt("version");
        // this.type is the String field, not the int parameter of the same name.
        this.type = json.optString("type");
        userInfo = JSONUtils.fromJson(json.optString("info"), BossSeatUserInfoBean.class);
        return true;
    }
}
