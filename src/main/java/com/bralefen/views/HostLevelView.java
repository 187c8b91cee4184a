package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 主播魅力等级: shows an anchor's charm level.
 */
public class HostLevelView extends TextView {

    public HostLevelView(Context context) {
        super(context);
    }

    public HostLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setText(String.valueOf(level));
    }
}
