package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 包括并不限于运营文本消息，飞屏
 */
public class ChatActiveNotice extends BaseChatText {

    public interface POS {
        int TOP = 1;
        int BOTTOM = 2;
    }

    public int pos;//位置
    public String font_color;
    public String jump_url;
    public String unique;//消息唯一id
    public String name;
    public long show_length;
    // 与 BaseChat.text 同名，遮蔽父类字段
    public String text;

    public ChatActiveNotice(String msg) {
        text = msg;
    }

    public ChatActiveNotice() {
    }


    /**
     * Only types 123 and 131 can succeed. The result depends on this class's own text field, which
     * the String constructor sets and which this method otherwise takes from the parent's text.
     */
    @Override
    protected boolean parse(JSONObject root) {
        boolean result = false;
        if (this.type == 123 || this.type == 131) {
            this.unique = root.optString("unique");
            this.name = root.optString("name");
            this.show_length = root.optLong("show_length");
            this.jump_url = root.optString("jump_url");
            this.font_color = root.optString("font_color");
            this.pos = root.optInt("pos");
            if (TextUtils.isEmpty(text)) {
                text = super.text;
            }
            result = !TextUtils.isEmpty(text);
        }
        return result;
    }
}
