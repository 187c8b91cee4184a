package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A party room card push (type 235): the H5 function to call and the public room number it is
 * about.
 */
public class PRoomCardBean extends BasePushMessage {

    public String from;
    public String roomNumber;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        from = jsonObject.optString("from");
        roomNumber = jsonObject.optString("room_number");
    }

    @Override
    public String toString() {
        return "PRoomCardBean{from=" + from + ", roomNumber=" + roomNumber + "}";
    }
}
