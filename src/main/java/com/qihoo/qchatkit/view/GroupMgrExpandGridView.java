/*
 * Measures the grid against a very large AT_MOST height whatever the parent allows, so its height
 * grows to fit every row instead of being limited by the parent.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GroupMgrExpandGridView
extends GridView
{
	public GroupMgrExpandGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public GroupMgrExpandGridView(Context context) 
	{
		super(context);
	}

	@Override
	public  void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	{  
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
				View.MeasureSpec.AT_MOST));  
	}  
}
