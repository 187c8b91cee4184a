package com.bralefen.yuewan.worldNotice;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text line of a world notice: shows a notice's content, in its font colour when one is given.
 */
public class WorldNoticeTextView extends TextView {

    public WorldNoticeTextView(Context context) {
        super(context);
    }

    public WorldNoticeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextContent(String content) {
        setText(content);
    }

    /** A colour Color.parseColor does not take throws, as the caller's own setTextColor does. */
    public void setTextContent(String content, String fontColor) {
        setText(content);
        if (!TextUtils.isEmpty(fontColor)) {
            setTextColor(Color.parseColor(fontColor));
        }
    }
}
