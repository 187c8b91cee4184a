/*
 * Loading placeholder that inflates a layout holding a text view and adds it to itself. The added
 * view spans the parent's width and is given an explicit pixel height. That height is the screen
 * height minus the status bar and 96dp.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.ConfigUtils;

public class LoadingView extends RelativeLayout {

	private TextView textView;
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle){
		 super(context, attrs, defStyle);
		 initViews(context, 0);
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, 0);
	}

	public LoadingView(Context context) {
		super(context);
		initViews(context, 0);
	}
	
	public LoadingView(Context context, int height) {
		super(context);
		initViews(context, 0);
	}

	@SuppressWarnings("deprecation")
	private void initViews(Context context,int height) {
		this.setBackgroundResource(android.R.color.transparent);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A height of 0 is replaced by the derived value: density 2, a 48px status bar and 1600px
		// screen give 1600 - (48 + 192) = 1360.
		if(height == 0) {
			int statusHeight = (int)(ConfigUtils.getStatusBarHeight(context)+dm.density*48*2);
			height = dm.heightPixels-statusHeight;
		}
		// The inflated root's own params are dropped because it has no parent.
		RelativeLayout.LayoutParams mainViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		ViewGroup mainView  = (ViewGroup) View.inflate(context, R.layout.loading_view, null);
		// The text view is looked up inside the inflated root, so setMessage works only if
		// loading_view contains R.id.loading_text.
		textView  = (TextView)(mainView.findViewById(R.id.loading_text));
		this.addView(mainView, mainViewLp);
	}
	
	public void setMessage(String message) {
		// Without the text view, setMessage does nothing.
		if (textView != null) {
			textView.setText(message);
		}
	}



}
