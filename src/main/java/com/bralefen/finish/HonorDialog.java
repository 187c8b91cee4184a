/*
 * Full-screen popup over the activity that shows either a rank, with a tip chosen by that rank, or
 * a world gift's icon with a tip naming it. The popup and its views are built once in the
 * constructor, so callers fill it with showTopRank or showWorldGift and then call show. show and
 * dismiss check isShowing first, so repeated calls do nothing; only the close icon dismisses it
 * from the UI.
 */
package com.bralefen.finish;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.gift.GiftInfo;
import com.bralefen.utils.StringUtils;

public class HonorDialog implements View.OnClickListener {

	private Activity activity;
	private PopupWindow popupWindow;
	private View rootView;

	private ImageView closeButton;
	private View fireLayout;
	private SimpleDraweeView worldGiftImage;

	private TextView fireText;
	private TextView tipText;

	/**
	 * Builds the popup at once, so popupWindow is non-null for the object's whole life.
	 */
	public HonorDialog(Activity context) {
		activity = context;
		initViews();
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void show() {
		if (!isShowing()) {
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		}
	}

	public void dismiss() {
		if (isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Switches to rank mode; ranks 1 to 3 get their own tips, and any other value, such as 7, is
	 * formatted into the general tip.
	 */
	public void showTopRank(int rank) {
		fireLayout.setVisibility(View.VISIBLE);
		worldGiftImage.setVisibility(View.GONE);
		fireText.setText(String.valueOf(rank));

		if (rank == 1) {
			tipText.setText(StringUtils.getString(R.string.finish_go_top1_tips, new Object[0]));
		} else if (rank == 2) {
			tipText.setText(StringUtils.getString(R.string.finish_go_top2_tips, new Object[0]));
		} else if (rank == 3) {
			tipText.setText(StringUtils.getString(R.string.finish_go_top3_tips, new Object[0]));
		} else {
			tipText.setText(StringUtils.getString(R.string.finish_go_top_any_tips, new Object[]{rank}));
		}
	}

	/**
	 * Switches to gift mode, loading the gift's icon through Fresco and naming the gift in the
	 * tip.
	 */
	public void showWorldGift(GiftInfo giftInfo) {
		fireLayout.setVisibility(View.GONE);
		worldGiftImage.setVisibility(View.VISIBLE);
		FrescoImageLoader.getInstance().loadImage(worldGiftImage, giftInfo.icon);
		tipText.setText(StringUtils.getString(R.string.finish_world_gift_tip, new Object[]{giftInfo.name}));
	}

	private void initViews() {

		rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_live_finish_honor,
				null);
		// -1 for both sizes is MATCH_PARENT, so the popup covers the whole window.
		popupWindow = new PopupWindow(rootView, -1, -1);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// A fully transparent background lets the layout's own drawing show through.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);

		fireLayout = rootView.findViewById(R.id.layout_fire);
		fireText = (TextView) rootView.findViewById(R.id.tv_fire);
		tipText = (TextView) rootView.findViewById(R.id.tv_tip);
		closeButton = (ImageView) rootView.findViewById(R.id.img_close);
		worldGiftImage = (SimpleDraweeView) rootView.findViewById(R.id.img_world_gift);

		closeButton.setOnClickListener(this);
		// Clicks on the root reach onClick but match no id there, so they are consumed without
		// closing the popup.
		rootView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_close) {
			dismiss();
		}
	}

}
