/*
 * White header row inflated from a title layout; setTitle writes the text into its single
 * TextView.
 */
package com.bralefen.main.focus.allfocus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * 关注列表标题item
 */

public class FocusOrRecommendTitleView extends RelativeLayout {

    /**
     * Set by initView, which each constructor calls, so setTitle works right after construction.
     */
    private TextView titleView;

    public FocusOrRecommendTitleView(Context context) {
        super(context);

        initView(context);
    }

    public FocusOrRecommendTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusOrRecommendTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.view_focus_or_recommen_title, this, true);
        titleView = (TextView) findViewById(R.id.title_text);
    }

    /**
     * The adapter passes the String row from its item list, such as the recommend title.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }
}
