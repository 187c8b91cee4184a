/*
 * Draws one filled rectangle in the FC16 color whose top edge is the only bound that changes; the
 * rest reaches far right and down. The constructor registers a one-shot pre-draw listener. On the
 * first pre-draw, countWH reads the display metrics and the window's visible frame, and
 * deal_ChatViewType then derives top_min and top_max from the visible height minus height_num.
 * After that, setVisibility moves the rectangle's top between those two values and redraws instead
 * of hiding the view. For PORTRAIT and LANDSCAPE the top stays at its starting value.
 */
package com.qihoo.qchatkit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

/**
 * Paints a filled rectangle from mRect.top downward. Except for PORTRAIT and LANDSCAPE, which
 * leave it unchanged, its top moves between top_min and top_max according to setVisibility.
 */
public class BgMiddleView	extends View
{
	/**
	 * For types other than PORTRAIT and LANDSCAPE, top_min is the rectangle top for VISIBLE and
	 * top_max is the top for any other value; both stay 0 until the first pre-draw computes them.
	 */
	int top_min;
	int top_max;
	
	
	Rect mRect = new Rect();
	Paint mPaint = new Paint();
	
	
	int ScreenHeight;
	int ScreenWidth;
	private ViewTreeObserver vto = null; 
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;
	
	boolean OnPreDrawListener_mark = false;
	
	Rect AbleViewRect = null;
	
	int AbleViewWidth;
	int AbleViewHeight;
	int StatusBarHeight;
	int VirtualKeyBarHeight;
	
	/**
	 * Pixels subtracted from the visible height to get top_min, as passed in by the caller.
	 */
	int height_num;
	Constant.ChatViewType mChatViewType;
	
	/**
	 * 中间的背景 View
	 */
	public BgMiddleView(Context context,Constant.ChatViewType typ111,int height_num)
	{
		super(context);
		this.height_num = height_num;
		mPaint.setColor(Tools.getColor(context,R.color.FC16));
		int absolute = Tools.dip2px(context,10000);
		// The rectangle starts at top 1000 and extends to the dip2px value of 10000 on the right
		// and bottom, so it fills everything below its top; only mRect.top is changed afterwards.
		mRect.set(0, 1000, absolute, absolute);
		this.mChatViewType = typ111;
		
		Rect TempAbleViewRect = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(TempAbleViewRect);
    	ALog.i("wjw02", "--BgMiddleView--init----left-->>"+TempAbleViewRect.left);
    	ALog.i("wjw02", "--BgMiddleView--init-----top-->>"+TempAbleViewRect.top);
    	ALog.i("wjw02", "--BgMiddleView--init---right-->>"+TempAbleViewRect.right);
    	ALog.i("wjw02", "--BgMiddleView--init--bottom-->>"+TempAbleViewRect.bottom);
    	ALog.i("wjw02", "--BgMiddleView--init--KeyBoardOutView.this.getLayoutParams()-->>"+BgMiddleView.this.getLayoutParams());
		
		// Sizes are read on the first pre-draw rather than here, once layout has given the window
		// frame and this view's width and height.
		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false; 
            @Override  
            public boolean onPreDraw() {   
                //Measure once, then remove the listener
                if(!hasMeasured) {
                	hasMeasured = true;
                	
                	OnPreDrawListener_mark=true;
                	countWH("PreDrawListener");
                	
            		try 
            		{
            			vto = BgMiddleView.this.getViewTreeObserver(); 
            			vto.removeOnPreDrawListener(mOnPreDrawListener);
            		} 
            		catch (Exception e) 
            		{
            			e.printStackTrace();
            		}
                }
                // Returning true lets the current draw pass go ahead.
                return true;  
            }  
        }; 
    	
    	vto = this.getViewTreeObserver(); 
    	vto.addOnPreDrawListener(mOnPreDrawListener);
		
	}
	
	/**
	 * Fills the screen and visible-frame fields, then recomputes the rectangle bounds through
	 * deal_ChatViewType.
	 */
	private void countWH(String mark)
	{
		ALog.i("wjw02", "--BgMiddleView--countWH--KeyBoardOutView.this.getLayoutParams()-->>"+BgMiddleView.this.getLayoutParams());
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		//横向分辨率
		int widthPixels = dm.widthPixels;
		//纵向分辨率
		int heightPixels = dm.heightPixels;
		int temp = 0;
		
		// Swaps so widthPixels holds the longer side. Metrics of 1920 by 1080 and of 1080 by 1920
		// both end with ScreenWidth 1080 and ScreenHeight 1920, which are portrait dimensions
		// whatever the orientation.
		if(widthPixels<=heightPixels)
		{
			temp=widthPixels;
			widthPixels=heightPixels;
			heightPixels=temp;
		}
		
		ScreenWidth = heightPixels;
		ScreenHeight = widthPixels;
		
		AbleViewRect = new Rect();
		((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(AbleViewRect);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"----left-->>"+AbleViewRect.left);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"-----top-->>"+AbleViewRect.top);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"---right-->>"+AbleViewRect.right);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--bottom-->>"+AbleViewRect.bottom);
    	
    	AbleViewWidth = AbleViewRect.right - AbleViewRect.left;
    	AbleViewHeight = AbleViewRect.bottom - AbleViewRect.top;
    	// The visible frame's top counts as the status bar height, and the gap between its bottom
    	// and the long screen side counts as the virtual key bar height.
    	StatusBarHeight = AbleViewRect.top;
    	VirtualKeyBarHeight = ScreenHeight - AbleViewRect.bottom;
    	
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--AbleViewWidth------->>"+AbleViewWidth);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--AbleViewHeight------>>"+AbleViewHeight);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--StatusBarHeight----->>"+StatusBarHeight);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--VirtualKeyBarHeight->>"+VirtualKeyBarHeight);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--this.getWidth()->>"+BgMiddleView.this.getWidth());
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--this.getHeight()->>"+BgMiddleView.this.getHeight());
    	
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--ScreenWidth->>"+ScreenWidth);
    	ALog.i("wjw02", "--BgMiddleView--countWH--"+mark+"--ScreenHeight->>"+ScreenHeight);
    	
    	// When the visible width exceeds the portrait width, as in landscape, this view's own
    	// measured size replaces the frame size.
    	if(AbleViewWidth>ScreenWidth)
    	{
    		AbleViewWidth = BgMiddleView.this.getWidth();
    		AbleViewHeight = BgMiddleView.this.getHeight();
    	}
    	deal_ChatViewType();
	}
	/**
	 * Example: AbleViewHeight 1800 and height_num 600 give top_min 1200 and top_max 600, so any
	 * non-VISIBLE state draws a rectangle that starts higher and covers more.
	 */
	public void deal_ChatViewType()
	{
		ALog.i("wjw02", "--BgMiddleView--deal_ChatViewType--mChatViewType-->>"+mChatViewType);
		if(mChatViewType == Constant.ChatViewType.PORTRAIT || mChatViewType==Constant.ChatViewType.LANDSCAPE)
		{
			
		}
		else
		{
			top_min = AbleViewHeight - height_num;
			top_max = top_min/2;
			mRect.top = top_min;
		}
	}
	/**
	 * The argument only picks the rectangle top; the view's own visibility stays as it was because
	 * super.setVisibility is not called.
	 */
	@Override
	public void setVisibility(int visibility)
    {
    	if(mChatViewType == Constant.ChatViewType.PORTRAIT || mChatViewType==Constant.ChatViewType.LANDSCAPE)
    	{
    		
    	}
    	else if(visibility==View.VISIBLE)
    	{
    		mRect.top = top_min;
    	}
    	else
    	{
    		mRect.top = top_max;
    	}
    	invalidate();
    }
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// An exception from drawRect is printed and the frame continues.
		try 
		{
			canvas.drawRect(mRect, mPaint);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
