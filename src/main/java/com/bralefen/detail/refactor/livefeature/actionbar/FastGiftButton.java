/*
 * A small gift item view that shows only an icon inflated from fast_gift_button. It gives the base
 * class that icon as the gift image and records the icon's x position in the window in locationX.
 * The value and selection callbacks are empty, so setValue and the select methods change nothing
 * on screen.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.utils.DisplayUtils;

public class FastGiftButton extends GiftBaseItemView {

	private SimpleDraweeView icon;
	private int[] location = new int[2];
	/**
	 * 30dp converted to pixels once, when the view is constructed.
	 */
	private int size = DisplayUtils.dip2px(30f);

	public FastGiftButton(Context context) {
		super(context);
	}

	public FastGiftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FastGiftButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public SimpleDraweeView getGiftImage() {
		return icon;
	}

	@Override
	public void updateLocation() {
		
		// icon is assigned in init, so this call requires init to have run. The location array is
		// reused on every call.
		icon.getLocationInWindow(location);
		
		if (location != null && location.length > 1) {
			// Only the x coordinate is kept; y is discarded.
			locationX = location[0];
		}
		
	}

	@Override
	public void init(Context context) {
		View.inflate(context, R.layout.fast_gift_button,this);
		this.icon = (SimpleDraweeView) findViewById(R.id.fast_gift_icon);
	}

	@Override
	public void setValue(GiftModel gift, boolean isSuperwinnerGift, boolean specialGift) {
	}

	@Override
	public void setUnSelected() {
	}

	@Override
	public void setSelected() {
	}

	public int getSize() {
		return size;
	}

}
