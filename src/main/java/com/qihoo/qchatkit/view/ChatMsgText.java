/*
 * Draws text over a custom background drawable that replaces the normal background.
 * setTextBgDrawable copies the drawable's padding onto the view, clears the normal background and
 * sets a flag. onDraw then paints the drawable at full size before the text, and setting a
 * background through the usual setters clears the flag again. Drawing exceptions are caught and
 * printed instead of thrown.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChatMsgText 
extends TextView
{
	
	Context mContext;
	Drawable BgDrawable;
	boolean BgDrawable_mark = false;
	
	int height_self;
	
	public ChatMsgText(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	public ChatMsgText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	public ChatMsgText(Context context) 
	{
		super(context);
		init(context);
	}
	public void init(Context context)
	{
		mContext = context;
		if(isInEditMode())
		{
			return;
		}
	}
	public void setTextBgDrawable(Drawable drawable)
	{
		BgDrawable = drawable;
		Rect BgPadding =new Rect();
		BgDrawable.getPadding(BgPadding);
		ChatMsgText.this.setPadding(BgPadding.left, BgPadding.top, BgPadding.right, BgPadding.bottom);
		
		// This calls TextView's setter directly and bypasses this class's override, so the flag
		// set next is not reset.
		ChatMsgText.super.setBackgroundDrawable(null);
		BgDrawable_mark =true;
	}
	@Override
	public void setBackgroundResource(int resid)
	{
		ChatMsgText.super.setBackgroundResource(resid);
		BgDrawable_mark =false;
	}
	@Override
	public void setBackgroundDrawable(Drawable d)
	{
		super.setBackgroundDrawable(d);
		BgDrawable_mark =false;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(BgDrawable_mark)
		{
			// The drawable is stretched to the view's current size on every frame, and
			// super.onDraw then draws the text over it.
			BgDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
			BgDrawable.draw(canvas);
		}
		else
		{
			try 
			{
				// With no background, getBackground() returns null and the resulting exception is
				// caught here.
				this.getBackground().setBounds(0, 0, this.getWidth(), this.getHeight());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		try 
		{
			super.dispatchDraw(canvas);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void draw(Canvas canvas)
	{
		try 
		{
			super.draw(canvas);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
