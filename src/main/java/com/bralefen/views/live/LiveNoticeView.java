package com.bralefen.views.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The live's notice line: who set it and the title, on one line, smaller in landscape.
 */
public class LiveNoticeView extends TextView {

    public LiveNoticeView(Context context) {
        super(context);
    }

    public LiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String name, String title) {
        setText(TextUtils.isEmpty(name) ? title : name + ": " + title);
        setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setLandMode(boolean land) {
        setSingleLine(true);
        setTextSize(land ? 12 : 14);
    }
}
