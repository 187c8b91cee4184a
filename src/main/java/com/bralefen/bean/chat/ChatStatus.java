/*
 * Parses a status chat message into a close type, a status id, charm values and an optional room,
 * and always reports success. toString dumps these together with fields inherited from BaseChat.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.ProomBean;

import org.json.JSONObject;

public class ChatStatus extends BaseChat {
    public int closeType;
    public int statusid;
    public ProomBean proom;
    public long charmexp;
    public int charmlevel;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        // The JSON key "type" goes into closeType, separate from the type parameter and the
        // inherited type field.
        closeType = json.optInt("type");
        statusid = json.optInt("statusid");
        charmexp = json.optLong("charmexp");
        charmlevel = json.optInt("charmlevel");
        JSONObject jsonProom = json.optJSONObject("proom");
        // proom stays null when the message has no proom object.
        if (jsonProom != null) {
            proom = ProomBean.fromJSON(jsonProom);
        }
        return true;
    }

    @Override
    public String toString() {
        // charmexp and charmlevel are not part of this string.
        return "ChatStatus{" +
                "closeType=" + closeType +
                ", statusid=" + statusid +
                ", proom=" + proom +
                ", action=" + action +
                ", type=" + type +
                ", time=" + time +
                ", roomId='" + roomId + '\'' +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", memberCount=" + memberCount +
                ", text='" + text + '\'' +
                ", sync='" + sync + '\'' +
                ", version=" + version +
                ", _id=" + _id +
                ", prasetime=" + prasetime +
                ", eventtime=" + eventtime +
                '}';
    }
}
