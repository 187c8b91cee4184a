/*
 * A vertical, centred LinearLayout holding two white 14 sp TextViews. The upper one gets a fixed
 * resource string when the view is built, and the lower one is filled through setContentText.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

public class GiftBurstView extends LinearLayout{
    private TextView titleView = null;
    private TextView contentView = null;

    public GiftBurstView(Context context) {
        super(context);
        initViews(context);
    }

    public GiftBurstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GiftBurstView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        // Clears any children and rebuilds the title and content views, which setContentText
        // relies on being present.
        removeAllViews();
        setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.jp);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(android.R.color.white));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        // Formatted with an empty argument array, so the resource string is used without
        // substitutions.
        titleView.setText(StringUtils.getFormattedString(R.string.en, new Object[0]));
        titleView.setGravity(Gravity.CENTER);

        contentView = new TextView(context);
        contentView.setTextColor(getResources().getColor(android.R.color.white));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        contentView.setGravity(Gravity.CENTER);

        // Wrap-content sizes each line to its text, and the layout's centre gravity places both
        // lines in the middle.
        LayoutParams titleViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams contentViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleViewLayout);
        addView(contentView, contentViewLayout);
    }

    public void setContentText(String text){
        contentView.setText(text);
    }
}
