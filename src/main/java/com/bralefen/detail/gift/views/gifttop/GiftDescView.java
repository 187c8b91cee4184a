/*
 * Shows a title above an HTML-formatted description in a scroll area and hides itself when there
 * is no description. setTitleAndDesc fills both texts, then posts a task that sizes the scroll
 * area once the new text has been measured. setTitleInfo feeds it from a GiftTitleBean, and reset
 * scrolls back to the top and hides the view.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftTitleBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

public class GiftDescView extends RelativeLayout {
    private TextView titleText;

    private TextView descText;

    private ScrollView descScroll;

    public GiftDescView(Context context) {
        this(context, null);
    }

    public GiftDescView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftDescView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_desc_view, this);
        titleText = (TextView) findViewById(R.id.gift_desc_title);
        descText = (TextView) findViewById(R.id.gift_desc_content);
        descScroll = (ScrollView) findViewById(R.id.gift_desc_scroll);
    }

    /**
     * A null or empty desc hides the whole view, and the title is not applied.
     */
    public void setTitleAndDesc(String title, String desc) {
        if (TextUtils.isEmpty(desc)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        titleText.setText(title);
        descText.setText(StringUtils.fromHtml(desc));

        // Posting defers the sizing until after layout, so getMeasuredHeight reflects the new text
        // rather than the previous or zero height.
        descText.post(new Runnable() {
            @Override
            public void run() {
                // Skips the resize once the hosting Activity is finishing.
                if (isContextInvalid()) {
                    return;
                }
                // 内容较高时限制滚动区域的高度
                ViewGroup.LayoutParams layoutParams = descScroll.getLayoutParams();
                int height = descText.getMeasuredHeight();
                // Text taller than 39dp gets a fixed 76dp area and scrolls inside it; shorter text
                // gets its own height plus 37dp, e.g. 30dp text gives 67dp.
                if (height > DisplayUtils.dip2px(39.0f)) {
                    layoutParams.height = DisplayUtils.dip2px(76.0f);
                } else {
                    layoutParams.height = height + DisplayUtils.dip2px(37.0f);
                }

                descScroll.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * The gift's title: its name, with the holder's name under it.
     */
    public void setTitleInfo(GiftTitleBean bean) {
        // A bean with no title_sender passes a null desc, which hides the view.
        setTitleAndDesc(bean.title_name, bean.title_sender == null ? null : bean.title_sender.getVerifiedName());
    }

    public void reset() {
        // 滚回初始位置
        if (descScroll != null) {
            descScroll.scrollTo(0, 0);
        }
        setVisibility(View.GONE);
    }

    /**
     * True when there is no context or the context is a finishing Activity; a non-Activity context
     * always counts as usable.
     */
    private boolean isContextInvalid() {
        if (getContext() == null) {
            return true;
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            return activity.isFinishing();
        }
        return false;
    }
}
