/*
 * Shows an inflated layout in a popup window, centred horizontally on the screen above an anchor
 * view, or below it when the space above is too small. Window dismissal is forwarded to this
 * class's own OnDismissListener. setContentLayout must run before showAnchoredTo, which measures
 * contentView.
 */
package com.bralefen.effvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.views.popup.PopupWindows;

public class Popups extends PopupWindows implements PopupWindow.OnDismissListener{
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	private final LayoutInflater inflater;

	/** 窗口关闭时回调 **/
	private OnDismissListener dismissListener;

	/**
	 * While true, onDismiss does not forward to dismissListener; showAnchoredTo resets it on every
	 * show.
	 */
	private boolean suppressDismiss;

	/**
	 * Starts as MODE_FOUR and is replaced by setMode.
	 */
	private int mod;

	public Popups(Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mod = MODE_FOUR;
	}

	public void setContentLayout(final int layoutResId) {
		contentView = inflater.inflate(layoutResId, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(contentView);
	}
	
	public void setMode(int mode){
		this.mod = mode;
	}

	public View getContentView(){
		return contentView;
	}

	/**
	 * 显示悬浮窗口 用于显示到对应的点击按钮
	 * */
	public void showAnchoredTo(View anchor) {
		preShow();

		final int[] location = new int[2];
		int x = 0;
		int y = 0;

		suppressDismiss = false;
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// On a 1080 wide screen, a 400 wide popup gets x 340; with an anchor top of 300 and a
		// popup height of 200, y is 100.
		x = (screenWidth - rootWidth) / 2;

		// 锚点上方放不下时显示在锚点下方
		y = anchorRect.top - rootHeight;
		// When the popup is taller than the anchor's top position on screen, it is placed at the anchor's
		// bottom edge instead.
		if (rootHeight > anchorRect.top)  y = anchorRect.bottom;

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * 设置窗口关闭监听
	 * 
	 * @param listener 窗口关闭时回调
	 */
	public void setDismissListener(final OnDismissListener listener) {
		// Registers this object for the window's dismissal, so onDismiss applies the suppress
		// check before calling the given listener.
		setOnDismissListener(this);
		dismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!suppressDismiss && dismissListener != null ) dismissListener.onDismissed();
	}

	public static interface OnDismissListener {
		void onDismissed();
	}
}
