/*
 * Shows the gifts won when a check-in gift is opened, plus an HTML-formatted caption. setData
 * inflates one item per CheckinRewardBean into a RelativeLayout, each starting horizontally
 * centered, transparent and scaled to zero, then calls animateGifts. After a short delay every
 * item slides to its slot in a centered row while fading and growing in with an overshoot.
 */
package com.bralefen.checkin.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.checkin.bean.CheckinOpenGiftResultData;
import com.bralefen.checkin.bean.CheckinRewardBean;
import com.bralefen.utils.StringUtils;

import java.util.List;

public class CheckinResultGiftListContainer extends LinearLayout {

    private Context context;

    private LayoutInflater inflater;
    private CheckinOpenGiftResultData resultData;
    private List<CheckinRewardBean> gifts;
    private RelativeLayout giftContainer;
    private TextView giftText;

    public CheckinResultGiftListContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CheckinResultGiftListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckinResultGiftListContainer(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.checkin_result_gift_list_layout, this);
        giftContainer = (RelativeLayout) findViewById(R.id.gift_list_container);
        giftText = (TextView) findViewById(R.id.gift_list_text);
    }

    /**
     * resultData must be non-null since its gifts field is read at once; with no gifts the method
     * returns before the caption is set.
     */
    public void setData(CheckinOpenGiftResultData resultData) {
        this.resultData = resultData;
        this.gifts = this.resultData.gifts;
        if (gifts == null || gifts.isEmpty() ) {
            return;
        }
        for (CheckinRewardBean item : this.gifts) {
            View giftItemView = createGiftView(item);
            giftItemView.setAlpha(0);
            giftItemView.setScaleX(0);
            giftItemView.setScaleY(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            giftContainer.addView(giftItemView, params);
        }
        giftText.setText(StringUtils.fromHtml(resultData.text));
        animateGifts();
    }
    
	/**
	 * 动画显示奖励列表
	 */
	public void animateGifts() {
		// The Handler posts to the calling thread's looper; the 200 ms delay runs the placement
		// later, since child and container widths read in run are only meaningful after layout.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				int allCount = giftContainer.getChildCount();
				for(int i = 0; i < allCount; i++) {
					View view = giftContainer.getChildAt(i);
				    // Centers the row using each item's width, with integer arithmetic; with
				    // container 600, item width 150 and three items, (600 - 450) / 2 = 75, giving
				    // x of 75, 225 and 375.
				    float target = (giftContainer.getWidth() - view.getWidth() * allCount) / 2 + (view.getWidth()) * i;
				    // Moves each item from its centered start to its slot while alpha and scale go
				    // from 0 to 1 over 500 ms, overshooting before settling.
				    view.animate().x(target).alpha(1).scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(500).start();
				}
			}
		}, 200);
	}

    private View createGiftView(CheckinRewardBean item) {
        View view = inflater.inflate(R.layout.checkin_result_item_view, null);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.gift_item_icon);
        TextView giftName = (TextView) view.findViewById(R.id.gift_item_text);
        TextView giftValue = (TextView) view.findViewById(R.id.gift_item_value);
        TextView giftExtraValue = (TextView) view.findViewById(R.id.gift_item_extra_value);
        TextView giftExtraText = (TextView) view.findViewById(R.id.gift_item_extra_text);
        FrescoImageLoader.getInstance().loadImage(icon, item.iconurl);
        giftName.setText(item.name);
        giftValue.setText(String.valueOf("+" + item.val));
        // A positive crit shows "+crit" with its label; otherwise the extra value is cleared and
        // the label hidden.
        if (item.crit > 0) {
            giftExtraValue.setText(String.valueOf("+" + item.crit));
            giftExtraText.setVisibility(View.VISIBLE);
        } else {
            giftExtraValue.setText("");
            giftExtraText.setVisibility(View.GONE);
        }
        return view;
    }

}
