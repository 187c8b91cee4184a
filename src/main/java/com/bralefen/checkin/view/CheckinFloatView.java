/*
 * Shows a vertical stack of reward rows, one inflated checkin_reward_item_view per non-null
 * CheckinRewardBean given to setList, with the icon loaded through FrescoImageLoader and the name
 * and text copied in. Each setList call empties both the stored list and the child views before
 * rebuilding, so the rows always reflect only the latest list.
 */
package com.bralefen.checkin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.checkin.bean.CheckinRewardBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckinFloatView extends LinearLayout {

	/**
	 * Holds the elements of the last list passed to setList; they are added into this list rather
	 * than keeping the caller's list.
	 */
	private List<CheckinRewardBean> rewards = new ArrayList<CheckinRewardBean>();
	private LayoutInflater inflater;
	private static final int itemSize = DisplayUtils.dpToPx(100f);
	
	public CheckinFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CheckinFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheckinFloatView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * A null or empty argument leaves the view with no rows; null entries are copied into rewards
	 * but are skipped when rows are built.
	 */
	public void setList(List<CheckinRewardBean> rewardlist) {
		if(rewards != null) {
			rewards.clear();
		}
		if(rewardlist != null && !rewardlist.isEmpty()) {
			rewards.addAll(rewardlist);
		}
		removeAllViews();
		for(final CheckinRewardBean item : rewards) {
			if(item == null) continue;
			View view = createItemView(item);
			addView(view);
		}
	}

	private View createItemView(CheckinRewardBean item) {
		// Inflated with no parent, so the item's root layout attributes are not applied and
		// addView falls back to LinearLayout's default params.
		View view = inflater.inflate(R.layout.checkin_reward_item_view, null);
		SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.reward_icon);
		FrescoImageLoader.getInstance().loadImage(icon, item.iconurl);
		TextView name = (TextView)view.findViewById(R.id.reward_name);
		name.setText(item.name);
		TextView text = (TextView)view.findViewById(R.id.reward_text);
		text.setText(item.text);
		return view;
	}

}
