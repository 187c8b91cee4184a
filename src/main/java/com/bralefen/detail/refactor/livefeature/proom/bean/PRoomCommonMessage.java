package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A party room notice push (type 260): its payload is kept as it came and read into a chat
 * notice.
 */
public class PRoomCommonMessage extends BasePushMessage {

    public JSONObject extendObj;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        extendObj = jsonObject;
    }

    @Override
    public String toString() {
        return String.valueOf(extendObj);
    }
}
