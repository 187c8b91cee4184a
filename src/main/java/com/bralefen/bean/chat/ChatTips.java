/*
 * Parses tip chat messages of three types, each with its own acceptance rule, and rejects any
 * other type. The parsed user goes into mAuchorBean, from the sender object for type 80 and from
 * the receiver object for type 92.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTips extends BaseChat {

    public AuchorBean mAuchorBean;
    public int position;
    public int rank;
    public int send_gift_rank;

    @Override
    public boolean parseExtends(int type, JSONObject json) {

        switch (type) {
            // Type 73 keeps position and is accepted only when the inherited text is non-empty.
            case 73:
                position = json.optInt("position");
                if (!TextUtils.isEmpty(text)) {
                    return true;
                }
                break;
            // Type 80 is accepted only when the sender parses.
            case 80:
                send_gift_rank = json.optInt("send_gift_rank");
                JSONObject ja = json.optJSONObject("sender");
                if (ja != null) {
                    try {
                        mAuchorBean = ChatJsonUtils.parseAuchorBean(ja);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mAuchorBean != null) {
                    return true;
                }
                break;
            // Type 92 reads the receiver but accepts on non-empty text alone, so mAuchorBean may
            // be null here.
            case 92:
                rank = json.optInt("rank");
                JSONObject jaSend = json.optJSONObject("receiver");
                if (jaSend != null) {
                    try {
                        mAuchorBean = ChatJsonUtils.parseAuchorBean(jaSend);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(text)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
