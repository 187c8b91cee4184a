/*
 * One cell showing an icon and a title for an item, or a blank transparent cell when there is no
 * item. init inflates the layout and applies the selector background; setValue switches between
 * the filled and the blank state, and getItem returns whatever was last passed to it.
 */
package com.bralefen.h5plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;

public class WanItemView extends RelativeLayout {

    protected SimpleDraweeView iconView;
    private TextView titleView;

    private WebAppWatchLiveItemBean item;

    public WanItemView(Context context) {
        super(context);
        init(context);
    }

    public WanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WanItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    protected void init(Context context) {
        View.inflate(context, R.layout.wan_item_view, this);
        iconView = (SimpleDraweeView) findViewById(R.id.img_gift);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The selector background is set here and again whenever a real item is bound.
        setBackgroundResource(R.drawable.btn_wan_item_selector);
    }

    public void setValue(WebAppWatchLiveItemBean item) {
        this.item = item;
        // A null item makes an empty placeholder: no icon, no text, not selected and no pressed
        // feedback.
        if (item == null) {
            iconView.setVisibility(View.GONE);
            titleView.setText("");
            setSelected(false);
            setBackgroundResource(R.color.transparent);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Restores the selector that an earlier null item replaced with a transparent
            // background.
            setBackgroundResource(R.drawable.btn_wan_item_selector);
            FrescoImageLoader.getInstance().loadImage(iconView, item.icon);
            titleView.setText(item.name);
        }
    }

    public WebAppWatchLiveItemBean getItem() {
        return item;
    }
}
