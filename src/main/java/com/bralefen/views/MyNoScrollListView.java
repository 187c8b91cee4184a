/*
 * Extends ListView so that it measures with a very large AT_MOST height, which makes the list
 * measure every row and take its full content height. Every constructor also turns off overscroll.
 */
package com.bralefen.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyNoScrollListView extends ListView
{
	public MyNoScrollListView(Context _context,AttributeSet _attrs) {
		super(_context,_attrs);
		initOverScroll();
	}

	public MyNoScrollListView(Context _context) {
		super(_context);
		initOverScroll();
	}

	public MyNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOverScroll();
	}
	private void initOverScroll() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			MyNoScrollListView.this.setOverScrollMode(MyNoScrollListView.OVER_SCROLL_NEVER);
		}
	}	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
	    
	    // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
	    // MeasureSpec. With AT_MOST, ListView adds up the heights of all its rows instead of
	    // filling one given height. Only the height spec is replaced; the width spec passes
	    // through unchanged.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	    
	}	    
}
