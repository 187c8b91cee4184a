/*
 * Holds an order push. parse copies the order and skill strings after the base fields, taking
 * order_type from the "type" key, and sets the notification id to the hash of the trace id.
 */
package com.bralefen.push.bean;

import org.json.JSONObject;

public class PushSheetBean extends BasePushMessage {
    public String order_type;

    public String skill_name;

    public String skill_cover;

    public String disp_id;

    public String order_num_hint;

    public String order_id;

    public String order_status;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        order_type = object.optString("type");
        skill_name = object.optString("skill_name");
        skill_cover  = object.optString("skill_cover");
        disp_id = object.optString("disp_id");
        order_num_hint  =object.optString("order_num_hint");
        order_id  =object.optString("order_id");
        order_status  =object.optString("order_status");

        mnID = mTraceid.hashCode();
    }

}
