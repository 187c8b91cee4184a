package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A party room push for the room's H5 layer (types 250 and 261): its payload goes to the H5 page
 * as it came.
 */
public class PRoomH5Message extends BasePushMessage {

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
