/*
 * Handles two web-app message types and rejects any other. Type 104 is accepted only with
 * non-empty text; type 105 is always accepted after reading the iswan flag, tip and loading URL.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatWebAppChange extends BaseChat {
    public int isWan;
    public String wanTip;
    public String loadUrl;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        switch (type) {
            case 104:
                if (!TextUtils.isEmpty(text)) {
                    return true;
                }
                break;
            case 105:
                isWan = json.optInt("iswan");
                wanTip = json.optString("tip");
                loadUrl = json.optString("loading_url");
                // Missing keys leave isWan at 0 and the strings empty.
                return true;
        }
        return false;
    }
}
