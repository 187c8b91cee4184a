/*
 * Parses a PRoom state message: room and link ids, income figures, the mic layout (both as a bean
 * and as the raw JSON object), and the manager and guest users. After parsing, a non-null layout
 * is asked to wrap its user data. parseExtends accepts every message.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;

import org.json.JSONObject;

public class ChatPRoomBean extends BaseChat {
    public String liveid;
    public String linkid;
    public LiveMicLayoutBean link;
    public PRoomAuthorBean guest;
    public PRoomAuthorBean manager;
    public long income;
    public long income_seven;
    private JSONObject mRawDataLinkObject;


    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        liveid = jsonObject.optString("liveid");
        linkid = jsonObject.optString("linkid");
        income = jsonObject.optLong("income");
        income_seven = jsonObject.optLong("income_seven");
        // The link is read twice. JSONUtils maps its text onto LiveMicLayoutBean, and the
        // unchanged JSONObject is kept so callers of getRawDataLinkObject can still read the
        // original JSON.
        link = JSONUtils.fromJson(LiveMicLayoutBean.class, jsonObject.optString("link"));
        mRawDataLinkObject = jsonObject.optJSONObject("link");
        manager = JSONUtils.fromJson(PRoomAuthorBean.class, jsonObject.optString("manager"));
        guest = JSONUtils.fromJson(PRoomAuthorBean.class, jsonObject.optString("guest"));
        // wrapUserData runs only when the mapping produced a layout, so a null link is skipped.
        if(link!=null){
            link.wrapUserData();
        }
        return true;
    }

    /**
     * Reports income_seven; the separate income field can only be read directly.
     */
    public long getIncome() {
        return income_seven;
    }

    public JSONObject getRawDataLinkObject() {
        return mRawDataLinkObject;
    }

    @Override
    public String toString() {
        // Lists the ids, the layout, the guest and the base-class fields for logging; manager and
        // the two income values are left out.
        return "ChatPRoomBean{" +
                "liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", link=" + link +
                ", guest=" + guest +
                ", type=" + type +
                ", time=" + time +
                ", roomId='" + roomId + '\'' +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", text='" + text + '\'' +
                ", sync='" + sync + '\'' +
                ", version=" + version +
                '}';
    }

}
