/*
 * For types 145 and 146, parses the whole JSON object into a WorldRedPacketItemBean and accepts
 * the message only when that gives a non-null bean; any other type is rejected.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;

import org.json.JSONObject;

public class ChatWorldRedPacket extends BaseChatText {
    public WorldRedPacketItemBean worldRedPacket;

    @Override
    protected boolean parse(JSONObject jo) {
        switch (type) {
            case 145:
            case 146:
                worldRedPacket = JSONUtils.fromJson(WorldRedPacketItemBean.class, jo.toString());
                if (worldRedPacket != null) {
                    return true;
                }
                break;
        }
        return false;
    }
}
