/*
 * A seek bar that ignores touch until setTouchable(true) is called.
 */
package com.bralefen.video.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DragSeekbar extends AppCompatSeekBar {
	private boolean mTouched = false;
	public DragSeekbar(Context context) {
		super(context);
	}
	public DragSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DragSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public void setTouchable(boolean mEnable){
		this.mTouched=mEnable;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, onTouchEvent returns false, so the touch is not consumed here and
		// progress changes only from code.
		if(mTouched){
			return super.onTouchEvent(event);
		}
		return false;

	}

}
