package com.bralefen.bean.chat;

import org.json.JSONObject;

// 每日收益: the anchor's income of the last seven days, as of datetime
public class ChatAccessDay extends BaseChat {
    public long datetime;
    public String income_p_seven_days;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        datetime = jsonObject.optLong("datetime");
        income_p_seven_days = jsonObject.optString("income_p_seven_days");
        return true;
    }
}
