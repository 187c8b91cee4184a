/*
 * Stacks a loading, an empty and an error placeholder in one RelativeLayout, all at the same
 * height, and shows at most one of them. showPagerStatus takes a STATE constant, sets the matching
 * child VISIBLE and sets the other two GONE; STATE_NORMAL hides all three. A tap anywhere on the
 * error child calls the ErrorReloadInterface if one has been set. Empty text and empty style are
 * passed on to the empty child.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.recommend.ErrorReloadInterface;
import com.bralefen.utils.ConfigUtils;

public class ViewItemState extends RelativeLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_EMPTY = 3;
	
	private ViewItemEmpy empty = null;
	private ViewItemError error = null;
	private ViewItemLoading loading = null;
	
	private ErrorReloadInterface errorReloadInterface = null;
	
	public ViewItemState(Context context) {
		super(context);
		initView(context,0);
	}

	public ViewItemState(Context context,int h) {
		super(context);
		initView(context,h);
	}
	
	public ViewItemState(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,0);
	}

	public ViewItemState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,0);
	}
	
	
	private void initView(Context context,int h){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The height is worked out once here and handed to every child, so the children skip their
		// own default because h is no longer 0. For example, a 1920px screen with a 50px status
		// bar at density 3 gives 1920 - (50 + 288) = 1582.
		if(h == 0){
			int bottomBarHeight = (int) (ConfigUtils.getStatusBarHeight(context) + displayMetrics.density * 48.0F * 2.0F);
			h = displayMetrics.heightPixels - bottomBarHeight; 
		}
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,h);
		
		loading = new ViewItemLoading(context,h);
		empty = new ViewItemEmpy(context,h);
		error  = new ViewItemError(context,h);
		
		addView(loading,layoutParams);
		addView(empty,layoutParams);
		addView(error,layoutParams);
		
		// The listener covers the whole error view. The interface is checked at click time, so it
		// can be set after construction.
		error.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(errorReloadInterface != null){
					errorReloadInterface.onRefresh();
				}
			}
		});

		// Starts with every placeholder hidden.
		showPagerStatus(STATE_NORMAL);
	}
	
	public void showPagerStatus(int status) {
		// A value outside the four constants matches no case and leaves all visibility unchanged.
		switch (status) {
		case STATE_NORMAL:
			loading.setVisibility(View.GONE);
			error.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			break;
		case STATE_LOADING:
			loading.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			break;
		case STATE_FAILED:
			loading.setVisibility(View.GONE);
			error.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			break;
		case STATE_EMPTY:
			loading.setVisibility(View.GONE);
			error.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 设置加载错误回调
	 * @param reloadInterface
	 */
	public void setErrorReloadInterface(ErrorReloadInterface reloadInterface){
		this.errorReloadInterface = reloadInterface;
	}
	
	/**
	 * 设置空页面提醒的样式
	 */
	public void setEmptyStyle(int style){
		empty.setEmptyStyle(style);
	}

	public void setEmptyText(String content) {
		// Null or empty content is ignored, which keeps the default string that ViewItemEmpy sets.
		if (empty != null && empty.text != null && !TextUtils.isEmpty(content)) {
			empty.text.setText(content);
		}
	}
}
