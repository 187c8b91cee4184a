/*
 * Holds PK info that ChatJsonUtils.parsePkInfo reads from the extends object. The message is
 * rejected when that returns null. The getters fall back to false or an empty topic when no info
 * is present.
 */
package com.bralefen.bean.chat;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.json.JSONObject;

public class ChatPk extends BaseChat {

    public LinkPkGetPkInfoBean pkInfoBean;

    public ChatPk() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject extender) {
        pkInfoBean = ChatJsonUtils.parsePkInfo(extender);
        if (pkInfoBean != null) {
            // ChatFactory.fromJson sets time before calling parseExtends, so the PK info receives
            // the message's own time.
            pkInfoBean.mTime = time;
            return true;
        }
        return false;
    }

    public boolean isFastStart() {
        if (pkInfoBean != null) {
            return pkInfoBean.isFastStart();
        }
        return false;
    }

    public String getTopic() {
        if (pkInfoBean != null) {
            return pkInfoBean.getTopic();
        }
        return "";
    }

    public boolean isStopPk() {
        if (pkInfoBean != null) {
            return pkInfoBean.isStopPk();
        }
        return false;
    }
}
