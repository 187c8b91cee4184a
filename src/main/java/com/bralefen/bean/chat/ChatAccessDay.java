package com.bralefen.bean.chat;

import org.json.JSONObject;

// 每日收益: the anchor's income of the last seven days, as of datetime
public class ChatAccessDay extends BaseChat {
    public String datetime;
    public long income_p_seven_days;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        datetime = jsonObject.optString("datetime");
        income_p_seven_days = jsonObject.optLong("income_p_seven_days");
        return true;
    }
}
