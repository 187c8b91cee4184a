/*
 * Parses an earnings message of type 29 into a balance, two description texts and a flag for the
 * "share_heart" action, where the sender becomes the author.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEarnings extends BaseChatText {
    public boolean isShareEarnings;
    public long balance;
	public String anchorDescribe;
	public String audienceDescribe;

    @Override
    protected boolean parse(JSONObject root) {
        // Any type other than 29 fails. Without "share_heart", both descriptions must be
        // non-empty. With it, the result is true whether or not a sender is present or parses to
        // non-null, so mAuthorBean can stay null.
        if (this.type != 29) {
            return false;
        } else {
            this.balance = root.optLong("balance");
            this.anchorDescribe = root.optString("anchor_describe");
            this.audienceDescribe = root.optString("audience_describe");
            String action = root.optString("action");
            try {
                if (!TextUtils.equals(action, "share_heart")) {
                    isShareEarnings = false;
                    return !TextUtils.isEmpty(anchorDescribe) && !TextUtils.isEmpty(audienceDescribe);
                }
                isShareEarnings = true;
                JSONObject sender = root.optJSONObject("sender");
                if (null != sender) {
                    mAuthorBean = ChatJsonUtils.parseAuchorBean(sender);
                    if (mAuthorBean != null) {
                        return true;
                    }
                    return true;
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
