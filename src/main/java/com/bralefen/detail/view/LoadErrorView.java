/*
 * Error placeholder that inflates a message-and-action layout and adds it to itself at a fixed
 * pixel size. The width is the full screen width. The height is the screen height minus the status
 * bar and 96dp.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.ConfigUtils;

public class LoadErrorView extends RelativeLayout {

	/**
	 * Public, so callers can reach the action view directly; the message is changed only through
	 * setMessage.
	 */
	public TextView actionView;
	private TextView messageView;

	private int viewWidth;
	private int viewHeight;
	
	public LoadErrorView(Context context, AttributeSet attrs, int defStyle){
		 super(context, attrs, defStyle);
		 initViews(context, 0);
	}
	
	public LoadErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, 0);
	}

	public LoadErrorView(Context context) {
		super(context);
		initViews(context,0);
	}
	
	public LoadErrorView(Context context, int height) {
		super(context);
		initViews(context, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	private void initViews(Context context,int height) {
		// The layout is inflated without a parent, so its own root params are replaced by the
		// explicit pixel params below.
		View mainView = View.inflate(context, R.layout.load_error_view, null);

		this.setBackgroundResource(android.R.color.transparent);
		// 信息
		messageView = (TextView) mainView.findViewById(R.id.message);
		actionView = (TextView) mainView.findViewById(R.id.action);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		
		// Height 0 means derive it: at density 3 with a 72px status bar on a 2000px screen, 2000 -
		// (72 + 3*48*2) = 1640.
		if(height == 0) {
			int statusHeight = (int)(ConfigUtils.getStatusBarHeight(context)+dm.density*48*2);
			viewHeight = dm.heightPixels-statusHeight;
		}else {
			viewHeight = height;
		}
		
		viewWidth = dm.widthPixels;

		RelativeLayout.LayoutParams mainViewLp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
		this.addView(mainView, mainViewLp);
	}
	
	public void setMessage(String message) {
		// messageView is null if the layout has no R.id.message view, and then the call does
		// nothing.
		if (messageView != null) {
			messageView.setText(message);
		}
	}
	


}
