/*
 * A RelativeLayout that infers whether the soft keyboard is showing from how far its bottom edge
 * shrinks below the largest bottom seen so far. It reports STATE_INIT, STATE_SHOW and STATE_HIDE
 * to a listener. The first layout records the baseline and reports INIT. Later layouts compare
 * maxBottom with b + threshold, and keyboardShown ensures SHOW and HIDE alternate. The layout also
 * passes each down event's Y to an InterceptTouchEventListener and can swallow every touch while
 * dispatch is off.
 */
package com.bralefen.imchat.imchatview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;

public class KeyBoardLayout extends RelativeLayout {

	public interface onKeyboardsChangeListener {
		public void onKeyboardStateChanged(int state);
	}

	public static final int STATE_INIT = 0;
	public static final int STATE_SHOW = 1;
	public static final int STATE_HIDE = 2;
	private onKeyboardsChangeListener keyboardListener;
	private InterceptTouchEventListener interceptListener;
	
	public void setInterceptTouchEventListener(InterceptTouchEventListener lis ){
		this.interceptListener = lis;
	}
	private boolean laidOut;
	private int maxBottom;
	/**
	 * Smallest shrink in pixels counted as a keyboard; it starts at 100 and setShowheight can only
	 * raise it.
	 */
	private int threshold = 100;
	private boolean keyboardShown;


	/**
	 * With check true, a height above the smaller screen side is ignored. On 1080x1920, 1500 is
	 * rejected while 800 raises threshold from 100 to 800. Lower values never reduce it.
	 */
	public void setShowheight(int height,boolean check) {
		DisplayMetrics metrics=AppEnvLite.getContext().getResources().getDisplayMetrics();
		int width=metrics.widthPixels;
		int full=metrics.heightPixels;
		full=full<width?full:width;
		if(check){
			if(height>full){
				return;
			}
		}
		if(height>threshold){
			threshold=height;
		}
	}

	public KeyBoardLayout(Context context) {
		super(context);
	}

	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) { 
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!laidOut) {
			laidOut = true;
			maxBottom = b;
			notifyKeyboardState(STATE_INIT);
		} else {
			// maxBottom only grows, so the baseline is the tallest bottom seen since the first
			// layout.
			maxBottom = maxBottom < b ? b : maxBottom;
		}

		// Example: with maxBottom 1800 and threshold 100, b 1200 reports SHOW since 1800 >= 1300.
		// A later b 1750 reports HIDE since 1800 < 1850.
		if (laidOut && maxBottom >= b + threshold && !keyboardShown) {
			keyboardShown = true;
			notifyKeyboardState(STATE_SHOW);
		}

		if (laidOut && (keyboardShown) && maxBottom < b + threshold) {
			keyboardShown = false;
			notifyKeyboardState(STATE_HIDE);
		}

	}

	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		this.keyboardListener = listener;
	}

	public void notifyKeyboardState(int state) {
		if (keyboardListener != null)
			keyboardListener.onKeyboardStateChanged(state);
	}

	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		return super.onInterceptHoverEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			int ypos=(int) event.getY();
			// The down Y is handed on without consuming the event; the listener's return value is
			// ignored here.
			if(interceptListener!=null){
				interceptListener.onInterceptTouchY(ypos);				
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	private boolean dispatchEnabled=true;
	public void setDispatch(boolean dispatch){
		dispatchEnabled=dispatch;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While disabled, every touch is claimed as handled and reaches neither the children nor
		// this layout's own handlers.
		if(dispatchEnabled)
			return super.dispatchTouchEvent(event);
		else
			return true;
	}
}
