/*
 * A RelativeLayout that reports its own height changes to one listener, treating a shrink as the
 * soft keyboard showing and growth as it hiding. KeyBoardManger pairs it with adjust-resize soft
 * input mode, so that the keyboard changes this layout's height.
 */
package com.bralefen.views.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.utils.LivingLog;

public class KeyBoardLayout extends RelativeLayout {

	public KeyBoardListener keyBoardListener;

	public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KeyBoardLayout(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LivingLog.logWarn("kbtrace","onSizeChanged:w="+w+",h="+h+",oldw="+oldw+",oldh="+oldh);
		// The first sizing has oldw and oldh at 0, so it is skipped; only later resizes reach the
		// listener, with the new height as currentH.
		if(keyBoardListener!=null&&oldw!=0&&oldh!=0)
		{
			keyBoardListener.onSizeChange(h<oldh?true:false, h, oldh);
		}
	}

	public void setKeyBoardListener(KeyBoardListener listener) {
		this.keyBoardListener = listener;
	}

	public interface KeyBoardListener {
		void onSizeChange(boolean showKeyBoard, int currentH, int oldH);
	}
}
