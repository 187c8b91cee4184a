/*
 * Turns a chat message's extension JSON into a subscript bean through
 * LashouSubscriptDefaultBean.parseSubscriptBean, reporting failure for null JSON or an
 * unrecognised type.
 */
package com.bralefen.lashou.bean;

import com.bralefen.bean.chat.BaseChat;

import org.json.JSONObject;

/**
 * 辣手活动信息的bean
 *
 */

public class LashouActivityBean extends BaseChat {
    public LashouSubscriptDefaultBean mScriptBean;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        if (null == jsonObject) {
            return false;
        }
        mScriptBean = LashouSubscriptDefaultBean.parseSubscriptBean(jsonObject);
        return mScriptBean != null;
    }
}
