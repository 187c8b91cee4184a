/*
 * Turns a chat message's extension JSON into a ChipGiftBean. parseExtends returns true once
 * parsing succeeds, and false when the JSON is null or parsing throws, leaving chipGiftBean
 * unchanged.
 */
package com.bralefen.chip;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

public class ChatChipGift extends BaseChat {

    public ChipGiftBean chipGiftBean;

    @Override
    public boolean parseExtends(int msgType, JSONObject json) {
        if (json != null) {
            try {
                chipGiftBean = JSONUtils.fromJson(ChipGiftBean.class, json.toString());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
