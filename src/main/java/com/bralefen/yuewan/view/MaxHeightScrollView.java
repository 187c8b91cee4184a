/*
 * A ScrollView whose height is capped at 60% of the display height. Each measure pass swaps the
 * parent's height spec for an AT_MOST spec of that size, so short content wraps and taller content
 * scrolls.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.bralefen.env.AppEnvLite;

public class MaxHeightScrollView extends ScrollView {

	public MaxHeightScrollView(Context context) {
		this(context,null);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		try {
			Display display = ((WindowManager) AppEnvLite.getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int sh=dm.heightPixels;
			// Example: on a 2000 px tall display the cap is 1200 px. The height spec from the
			// parent is discarded.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(sh*0.6), MeasureSpec.AT_MOST);
		} catch (Exception e) {
			// If the display lookup throws, measuring goes on with the parent's original spec.
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
