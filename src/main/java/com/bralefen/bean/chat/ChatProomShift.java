/*
 * Parses a PRoom shift message by building a ProomBean from the nested "proom" object. It is
 * accepted only when the JSON is non-null and ProomBean.fromJSON returns a value.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.ProomBean;

import org.json.JSONObject;

public class ChatProomShift extends BaseChat {
    public ProomBean proom;
    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        if(jsonObject != null){
            proom = ProomBean.fromJSON(jsonObject.optJSONObject("proom"));
            if(proom != null){
                return true;
            }
        }
        return false;
    }
}
