package com.fentavex.noble;

import com.bralefen.bean.NewNobleBean;
import com.bralefen.push.bean.BasePushMessage;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Push 304: a user's noble status changed. noble_status "1" means the user is a noble now, and
 * noble_user then holds the privileges.
 */
public class NoblePushBean extends BasePushMessage {
    public String noble_status;
    public NewNobleBean noble_user;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        noble_status = json.optString("noble_status");
        JSONObject user = json.optJSONObject("noble_user");
        if (user != null) {
            noble_user = JSONUtils.fromJson(NewNobleBean.class, user.toString());
        }
    }
}
