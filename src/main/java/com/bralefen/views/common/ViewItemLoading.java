/*
 * Shows a loading placeholder by inflating a layout and adding it at full width and a fixed
 * height. The height is either the one given or the screen-based default, and setTextViewContent
 * changes the message shown.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.ConfigUtils;

public class ViewItemLoading extends RelativeLayout {
	private TextView textViewContent;
	
	public ViewItemLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,0);
	}

	public ViewItemLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,0);
	}

	public ViewItemLoading(Context context) {
		super(context);
		initView(context,0);
	}
	
	public ViewItemLoading(Context context,int h) {
		super(context);
		initView(context,h);
	}
	
	private void initView(Context context,int h){
		setBackgroundResource(android.R.color.transparent);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if(h == 0){
			int bottomBarHeight = (int) (ConfigUtils.getStatusBarHeight(context) + displayMetrics.density * 48.0F * 2.0F);
			// A zero height falls back to screen height minus ConfigUtils.getStatusBarHeight(context) and two 48dp
			// bars.
			h = displayMetrics.heightPixels - bottomBarHeight; 
		}
        // The width follows this view through MATCH_PARENT while the height is a fixed pixel
        // count; ViewItemError fixes both.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
		ViewGroup view = (ViewGroup)View.inflate(context, R.layout.cj, null);
		textViewContent = (TextView)view.findViewById(R.id.ja);
		addView(view,layoutParams);
	}
	
	public void setTextViewContent(String text){
		// The null check turns the call into a no-op when the layout lacks that text id. An empty
		// string is passed through and clears the text.
		if(textViewContent != null){
			textViewContent.setText(text);
		}
	}
}
