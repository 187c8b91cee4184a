/*
 * Shows up to three gifts received during a live stream, taken from ReceiveGiftManager, in left,
 * center and right slots after sorting them with GiftComparator. hasGifts only checks the
 * manager's list, while bindGifts fills the slots, sets the view's visibility and then clears the
 * manager. A second bindGifts call therefore finds no gifts and hides the view. One gift uses the
 * center slot, two use left and center, and three fill all three slots.
 */
package com.bralefen.finish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.gift.GiftInfo;
import com.bralefen.gift.ReceiveGiftManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveFinishGiftView extends LinearLayout {

	private View giftLeftLayout;
	private View giftCenterLayout;
	private View giftRightLayout;

	private SimpleDraweeView leftGiftImage;
	private SimpleDraweeView centerGiftImage;
	private SimpleDraweeView rightGiftImage;

	private TextView leftGiftName;
	private TextView centerGiftName;
	private TextView rightGiftName;

	private TextView leftGiftPrice;
	private TextView centerGiftPrice;
	private TextView rightGiftPrice;

	private TextView leftGiftCount;
	private TextView centerGiftCount;
	private TextView rightGiftCount;

	private TextView receiveGiftTitle;

	public LiveFinishGiftView(Context context) {
		super(context);
		initView(context);
	}

	public LiveFinishGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflates the gift layout into this view and caches every slot's views for bindGifts.
	 */
	private void initView(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.layout_finish_gift, this);

		leftGiftName = (TextView) findViewById(R.id.tv_gift_left);
		centerGiftName = (TextView) findViewById(R.id.tv_gift_center);
		rightGiftName = (TextView) findViewById(R.id.tv_gift_right);

		leftGiftCount = (TextView) findViewById(R.id.tv_gift_left_num);
		centerGiftCount = (TextView) findViewById(R.id.tv_gift_center_num);
		rightGiftCount = (TextView) findViewById(R.id.tv_gift_right_num);

		leftGiftImage = (SimpleDraweeView) findViewById(R.id.img_gift_left);
		centerGiftImage = (SimpleDraweeView) findViewById(R.id.img_gift_center);
		rightGiftImage = (SimpleDraweeView) findViewById(R.id.img_gift_right);

		leftGiftPrice = (TextView) findViewById(R.id.tv_gift_left_price);
		centerGiftPrice = (TextView) findViewById(R.id.tv_gift_center_price);
		rightGiftPrice = (TextView) findViewById(R.id.tv_gift_right_price);

		giftLeftLayout = findViewById(R.id.layout_gift_left);
		giftCenterLayout = findViewById(R.id.layout_gift_center);
		giftRightLayout = findViewById(R.id.layout_gift_right);

		receiveGiftTitle = (TextView) findViewById(R.id.tv_finish_receive_gift_title);
	}

	/**
	 * True only for a non-null, non-empty list; unlike bindGifts it leaves the manager's list
	 * untouched.
	 */
	public boolean hasGifts() {
		List<GiftInfo> giftInfoList = ReceiveGiftManager.getInstance().getGiftList();
		return !(giftInfoList == null || giftInfoList.size() == 0);
	}

	public void bindGifts() {
		// The title names the current user and is set even when the view ends up hidden.
		receiveGiftTitle.setText(StringUtils.getString(R.string.finish_congratulations_get_gift, new Object[]{UserUtils.getUserNickname()}));
		List<GiftInfo> giftInfoList = ReceiveGiftManager.getInstance().getGiftList();
		if (giftInfoList != null && giftInfoList.size() > 0) {
			// Sorts the list returned by the manager in place, highest unit price first.
			Collections.sort(giftInfoList, new GiftComparator());
			// A single gift goes to the center slot so it appears centered.
			if(giftInfoList.size()==1){
				if (giftInfoList.size() > 0) {
					GiftInfo giftInfo = giftInfoList.get(0);
					centerGiftName.setText(giftInfo.name);
					centerGiftCount.setText("x"+NumberUtils.formatCount(giftInfo.count));
					// Type 2 gifts use the fee unit string, and graffiti gifts show a per-item
					// price: price 300 over count 3 shows "100". Other types use the sunshine
					// string with the raw price.
					if(giftInfo.type==2){
						if(giftInfo.isTuyaGift){
							centerGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{"" + giftInfo.price / giftInfo.count}));
						}
						else{
							centerGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{"" + giftInfo.price}));
						}
					}
					else{
						centerGiftPrice.setText(StringUtils.getString(R.string.finish_sunshine, new Object[]{"" + giftInfo.price}));
					}
					FrescoImageLoader.getInstance().loadImage(centerGiftImage, giftInfo.icon);
				}
			}
			else{
				// With two or more gifts, indices 0, 1 and 2 go to the left, center and right
				// slots; gifts past the third are not shown.
				if (giftInfoList.size() > 0) {
					GiftInfo giftInfo = giftInfoList.get(0);
					leftGiftName.setText(giftInfo.name);
					leftGiftCount.setText("x"+NumberUtils.formatCount(giftInfo.count));
					if(giftInfo.type==2){
						if(giftInfo.isTuyaGift){
							leftGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{"" + giftInfo.price / giftInfo.count}));
						}
						else{
							leftGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{""+giftInfo.price}));
						}
					}
					else{
						leftGiftPrice.setText(StringUtils.getString(R.string.finish_sunshine, new Object[]{"" + giftInfo.price}));
					}
					FrescoImageLoader.getInstance().loadImage(leftGiftImage, giftInfo.icon);
				}

				if (giftInfoList.size() > 1) {
					GiftInfo giftInfo = giftInfoList.get(1);
					centerGiftName.setText(giftInfo.name);
					if(giftInfo.type==2){
						if(giftInfo.isTuyaGift){
							centerGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{""+giftInfo.price/giftInfo.count}));
						}
						else{
							centerGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{""+giftInfo.price}));
						}
					}
					else{
						centerGiftPrice.setText(StringUtils.getString(R.string.finish_sunshine, new Object[]{"" + giftInfo.price}));
					}
					centerGiftCount.setText("x"+NumberUtils.formatCount(giftInfo.count));
					FrescoImageLoader.getInstance().loadImage(centerGiftImage, giftInfo.icon);
				}

				if (giftInfoList.size() > 2) {
					GiftInfo giftInfo = giftInfoList.get(2);
					rightGiftName.setText(giftInfo.name);
					if(giftInfo.type==2){
						if(giftInfo.isTuyaGift){
							rightGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{""+giftInfo.price/giftInfo.count}));
						}
						else{
							rightGiftPrice.setText(StringUtils.getString(R.string.dp_fee_unit, new Object[]{""+giftInfo.price}));
						}
					}
					else{
						rightGiftPrice.setText(StringUtils.getString(R.string.finish_sunshine, new Object[]{"" + giftInfo.price}));
					}
					rightGiftCount.setText("x"+NumberUtils.formatCount(giftInfo.count));
					FrescoImageLoader.getInstance().loadImage(rightGiftImage, giftInfo.icon);
				}
			}

			// For more than three gifts none of these branches runs, so the slots keep the
			// visibility they already have.
			if (giftInfoList.size() == 1) {
				giftLeftLayout.setVisibility(View.GONE);
				giftRightLayout.setVisibility(View.GONE);
				giftCenterLayout.setVisibility(View.VISIBLE);
			} else if (giftInfoList.size() == 2) {
				giftLeftLayout.setVisibility(View.VISIBLE);
				giftCenterLayout.setVisibility(View.VISIBLE);
				giftRightLayout.setVisibility(View.GONE);
			} else if (giftInfoList.size() == 3) {
				giftLeftLayout.setVisibility(View.VISIBLE);
				giftCenterLayout.setVisibility(View.VISIBLE);
				giftRightLayout.setVisibility(View.VISIBLE);
			}
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
		// Runs on both branches, so every call consumes the manager's gifts.
		ReceiveGiftManager.getInstance().clear();
	}

	// 按单价降序排列，单价相同时按数量降序；涂鸦礼物的单价为总价除以数量
	static class GiftComparator implements Comparator {
		/**
		 * Private, so only the enclosing class creates comparators.
		 */
		private GiftComparator() {
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareGifts( (GiftInfo) o1,  (GiftInfo) o2);
		}

		/**
		 * A non-graffiti gift priced 500 sorts before a graffiti gift priced 900 with count 3,
		 * which counts as 300; at equal unit prices the larger count comes first, and equal gifts
		 * return 0.
		 */
		public int compareGifts(GiftInfo o1, GiftInfo o2) {
			long p1 = o1.price;
			if (o1.isTuyaGift) {
				p1 = o1.price / o1.count;
			}
			long p2 = o2.price;
			if (o2.isTuyaGift) {
				p2 = o2.price / o2.count;
			}
			if (p1 < p2) {
				return 1;
			} else if (p1 == p2) {
				if (o1.count < o2.count) {
					return 1;
				} else if (o1.count == o2.count) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

}
