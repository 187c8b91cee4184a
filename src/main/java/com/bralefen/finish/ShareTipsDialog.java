/*
 * Shows a small tip bubble that takes no focus, centred across the screen just above an anchor
 * view. The popup is built once in the constructor and reused, and show does nothing while it is
 * already visible.
 */
package com.bralefen.finish;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DensityUtil;

public class ShareTipsDialog {

	private PopupWindow tipsWindow = null;
	private View contentView = null;
	private Activity activity;
	private TextView textView;

	public ShareTipsDialog(Activity activity) {
		this.activity = activity;
		initView();
	}

	private void initView() {
		contentView = activity.getLayoutInflater().inflate(R.layout.popup_live_finish_share_tips, null, false);
		textView = (TextView) contentView.findViewById(R.id.textview);
		textView.setBackgroundResource(R.drawable.popup_tips_bg_bingbing);
		textView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.pop_tip_color_bingbing));
		// The false flag keeps the tip from taking focus, so the screen below keeps its input.
		tipsWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		tipsWindow.setBackgroundDrawable(new BitmapDrawable());
		tipsWindow.setOutsideTouchable(true);
		tipsWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		tipsWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public boolean isShowing() {
		return tipsWindow != null && tipsWindow.isShowing();
	}

	public void show(View anchor) {
		if (!tipsWindow.isShowing()) {
			// A zero spec means unspecified mode, so the content is measured at its natural size
			// before the window is placed.
			contentView.measure(0, 0);
			int[] loc = new int[2];
			anchor.getLocationOnScreen(loc);
			// The tip is centred on the screen, not on the anchor: with a 1080-pixel screen and a
			// 400-pixel tip, x is 340. Its bottom sits 5 dp above the anchor's top, so an anchor
			// at 1500, a tip 100 high and 5 dp as 15 px give y 1385.
			int x=(BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels-contentView.getMeasuredWidth())/2;
			int y=loc[1]-contentView.getMeasuredHeight()-DensityUtil.dip2px(5.0F);
			tipsWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}
	}

	public void dismiss() {
		if(isShowing()){
			tipsWindow.dismiss();
		}
	}

}
