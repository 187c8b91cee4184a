/*
 * Spreads a fixed number of rows evenly over the height it is measured with, counting each row as
 * 27 dp tall, by setting the vertical spacing before normal GridView measuring. setRow_num sets
 * the row count and the total row height. Until it is called, the gap count is 0 and no spacing is
 * applied.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

/**
 * 自定义View类
 */

public class ExpandGridView extends GridView 
{
	public int row_num;
	int space_row_num;
	/**
	 * -4 never equals a measured size, so the first non-zero height always triggers a spacing
	 * update.
	 */
	int height_now=-4;
	int height_last=-4;

	int EmojiFace_height_toatl;

	Context ExpandGridViewContext;

	public ExpandGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public ExpandGridView(Context context) 
	{
		super(context);
		init(context);
	}
	public void setRow_num(int row_num) 
	{
		this.row_num=row_num;
		space_row_num=row_num-1;
		
		EmojiFace_height_toatl = Tools.dip2px(ExpandGridViewContext, 27)*row_num;
	}
	public void init(Context context) 
	{
		ExpandGridViewContext=context;
		EmojiFace_height_toatl = Tools.dip2px(ExpandGridViewContext, 27)*3;
	}
	public void onMeasure__2(int widthMeasureS, int heightMeasureS)  
	{  
		// Integer.MAX_VALUE >> 2 fits within a MeasureSpec's 30 size bits, and AT_MOST with it
		// lets the grid take the full height of its rows.
		super.onMeasure(widthMeasureS, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
				View.MeasureSpec.AT_MOST));  
	}
	@Override
	public  void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	{  
		height_now = View.MeasureSpec.getSize(heightMeasureSpec);
		ALog.i("wjw02", "--ExpandGridView--onMeasure--height_now-->>"+height_now);
		ALog.i("wjw02", "--ExpandGridView--onMeasure--height_last-->>"+height_last);
		// Zero heights and repeats of the last height are skipped. If dip2px of 27 gives 81 with 3
		// rows, a height of 500 gives (500 - 243) / 2 = 128; any height below 243 gives a
		// non-positive spacing, which is not applied.
		if(height_now!=0 && height_now!=height_last)
		{
			height_last = height_now;
			int VerticalSpacing = 0;
			if(space_row_num>0)
			{
				VerticalSpacing = (height_now - EmojiFace_height_toatl)/space_row_num;
			}
			ALog.i("wjw02", "--ExpandGridView--onMeasure--VerticalSpacing-->>"+VerticalSpacing);
			if(VerticalSpacing>0)
			{
				 setVerticalSpacing(VerticalSpacing);
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	}  
}
