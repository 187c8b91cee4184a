/*
 * Runs the base push parsing, then also keeps the whole incoming JSON object in extendObj for
 * later lookups.
 */
package com.fentavex.piaoping;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class PiaoPingPushBean extends BasePushMessage {
    public JSONObject extendObj;
    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        this.extendObj = object;
    }
}
