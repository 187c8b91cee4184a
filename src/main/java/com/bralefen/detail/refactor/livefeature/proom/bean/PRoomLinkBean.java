package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A party room link push (types 163-172): the room, the link, the guest it is about and the mic
 * layout after it, with the sync key and version of the room's link state.
 */
public class PRoomLinkBean extends BasePushMessage {

    public String liveid;
    public String linkid;
    public LiveMicLayoutBean link;
    public PRoomAuthorBean guest;
    public String toast;
    public String sync;
    public long version;
    private JSONObject mRawDataLinkObject;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        liveid = jsonObject.optString("liveid");
        linkid = jsonObject.optString("linkid");
        toast = jsonObject.optString("toast");
        sync = jsonObject.optString("sync");
        version = jsonObject.optLong("version", 0);
        link = JSONUtils.fromJson(LiveMicLayoutBean.class, jsonObject.optString("link"));
        mRawDataLinkObject = jsonObject.optJSONObject("link");
        guest = JSONUtils.fromJson(PRoomAuthorBean.class, jsonObject.optString("guest"));
        if (link != null) {
            link.wrapUserData();
        }
    }

    public JSONObject getRawDataLinkObject() {
        return mRawDataLinkObject;
    }

    @Override
    public String toString() {
        return "PRoomLinkBean{liveid=" + liveid + ", linkid=" + linkid + ", link=" + link
                + ", guest=" + guest + ", sync=" + sync + ", version=" + version + "}";
    }
}
