package com.bralefen.views.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The live room's title notice: the anchor's name and the room title on one line, shown while a
 * title is set.
 */
public class LiveNoticeView extends TextView {

    public LiveNoticeView(Context context) {
        super(context);
    }

    public LiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String name, String title) {
        if (TextUtils.isEmpty(title)) {
            setText("");
            setVisibility(GONE);
            return;
        }
        setText(TextUtils.isEmpty(name) ? title : name + ": " + title);
        setVisibility(VISIBLE);
    }
}
