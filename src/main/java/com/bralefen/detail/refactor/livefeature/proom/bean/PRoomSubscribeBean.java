package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A party room push (type 237): a user subscribed to the party room; its text goes into the room's chat.
 */
public class PRoomSubscribeBean extends BasePushMessage {

    public String relativeId;
    public String roomNumber;
    public String userid;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        relativeId = jsonObject.optString("relateid");
        roomNumber = jsonObject.optString("room_number");
        userid = jsonObject.optString("userid");
    }

    @Override
    public String toString() {
        return "PRoomSubscribeBean{relativeId=" + relativeId + ", roomNumber=" + roomNumber + ", userid=" + userid + "}";
    }
}
