/*
 * Empty-state view for the discovery page; both constructors inflate the layout and expose its
 * text view so the caller can set the message.
 */
package com.bralefen.yuewan.mainFind;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * 发现页
 */
public class FindEmptyView extends RelativeLayout {

    public TextView textView;

    public FindEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public FindEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.gc, this);
        textView = (TextView) findViewById(R.id.UO);
    }

}
