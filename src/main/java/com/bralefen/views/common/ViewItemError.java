/*
 * Shows an error placeholder by inflating a layout and adding it at a fixed pixel size: the screen
 * width by either the given height or the screen-based default. ViewItemState reacts to taps on
 * this whole view rather than on a button inside it.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.ConfigUtils;

public class ViewItemError extends RelativeLayout {
	private TextView error_tv;
	private int width,height;
	private TextView refresh_btn;
	
	public ViewItemError(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,0);
	}

	public ViewItemError(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,0);
	}

	public ViewItemError(Context context) {
		super(context);
		initView(context,0);
	}
	public ViewItemError(Context context ,int h) {
		super(context);
		initView(context,h);
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initView(Context context,int h){
		View view = View.inflate(context, R.layout.ci, null);
		setBackgroundResource(android.R.color.transparent);
		error_tv = (TextView)view.findViewById(R.id.mB);
		refresh_btn = (TextView)view.findViewById(R.id.JZ);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Only a zero h selects the default height; any other h is used directly.
		if(h == 0){
			// Same height rule as ViewItemEmpy: screen height minus ConfigUtils.getStatusBarHeight(context) and two
			// 48dp bars (192px at density 2.0).
			int bottomBarHeight = (int) (ConfigUtils.getStatusBarHeight(context) + displayMetrics.density * 48.0F * 2.0F);
			height= displayMetrics.heightPixels - bottomBarHeight; 
		}else{
			height = h;
		}
		width = displayMetrics.widthPixels;
		// Fixed pixel params, so the inflated content keeps its size even if this view is laid out
		// at another size.
		addView(view,new RelativeLayout.LayoutParams(width,height));
	}
}
