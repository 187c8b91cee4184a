/*
 * Wraps a lottery chat event. parseExtends stores the result of ChatJsonUtils.getLottery in info
 * and accepts the message only when that result is non-null.
 */
package com.bralefen.bean.chat;

import com.bralefen.focuslottery.bean.LotteryBean;

import org.json.JSONObject;

//抽奖
public class ChatLottery extends BaseChat {
    public LotteryBean info;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        info = ChatJsonUtils.getLottery(jsonObject);
        if (info != null) {
            return true;
        }
        return false;
    }
}
