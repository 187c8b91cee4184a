package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

// 分享视频: a user shared a video, shown as a fly item
public class ChatShareVideo extends BaseChat {
    public AuchorBean mAuchorBean;
    public AuchorBean receiver;
    public String url;
    public String videoid;
    public String coverurl;

    /**
     * Needs the sharing user; the receiver is optional.
     */
    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        try {
            mAuchorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
            JSONObject receiverJson = jsonObject.optJSONObject("receiver");
            if (receiverJson != null) {
                receiver = ChatJsonUtils.parseAuchorBean(receiverJson);
            }
            url = jsonObject.optString("url");
            videoid = jsonObject.optString("videoid");
            coverurl = jsonObject.optString("coverurl");
            return mAuchorBean != null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
