/*
 * A RefreshListView for chat messages. It tracks whether the list is scrolled to its end, scrolls
 * to the last item on request, reports downward finger moves to an InterceptTouchEventListener,
 * and fires a long click after the long-press timeout unless the finger moves. The scroll callback
 * keeps atBottom current, and callers read it through isAtBottom. The long-press timer starts only
 * when an intercept listener is set and that listener does not consume the down event.
 */
package com.bralefen.imchat.imchatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.listview.RefreshListView;

public class ImChatListview extends RefreshListView {

	/**
	 * Y of the latest down event, shared by both touch methods; the intercept path resets it to 0
	 * on up or cancel.
	 */
	private float lastY = 0;

	private InterceptTouchEventListener interceptListener;
	
	public boolean isAtBottom(){
		return atBottom;
	}
	
	public void setInterceptTouchEventListener(InterceptTouchEventListener lis) {
		this.interceptListener = lis;
	}

	public ImChatListview(Context context) {
		super(context);
		initView();
	}

	public ImChatListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ImChatListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Lets the last row extend 10 dp below the list and still count as at the bottom.
		bottomThreshold=ImChatUitl.dpToPx(AppEnvLite.getContext(), 10);
		longPressRunnable = new Runnable() {

			@Override
			public void run() {
				LivingLog.debug("ImChatListview", "ImChatListview--长按事件");
				performLongClick();
			}
		};
		setOnMyScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last item is visible when, for example, first 40 plus 10 visible equals 50
				// total. Then, with height 1000 and a threshold of 30 px, a last-child bottom of
				// 1025 sets atBottom, while 1040 clears it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 滚动到了最后一个可见项
					View v = getChildAt(getChildCount() - 1);					
					if (v != null && v.getBottom() <= getMeasuredHeight()+bottomThreshold) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				} else {
					atBottom = false;
				}

			}
		});
	}

	/**
	 * 通知view,windowfocuse消失了，忽略已经接收的事件
	 */
	public void notifyWindowUnfocused() {
		this.onWindowFocusChanged(false);
	}

	public void scrollToBottomDelayed(){
		// Both scroll helpers select index getCount() - 1 inside a posted Runnable, so the count
		// is read when it runs rather than at the call; this variant waits 50 ms.
		this.postDelayed(new Runnable(){
			@Override
			public void run() {
				ImChatListview.this.setSelection(ImChatListview.this.getCount() - 1);
			}
		}, 50);
	}
	
	public void scrollToBottom() {
		this.post(new Runnable(){
			@Override
			public void run() {
				ImChatListview.this.setSelection(ImChatListview.this.getCount() - 1);
			}
		});
		
	}


	private Runnable longPressRunnable;
	private int downX, downY;
	/**
	 * Computed once when the class loads, from the application context.
	 */
	private static final int TOUCH_SLOP = ViewConfiguration.get(
			AppEnvLite.getContext()).getScaledTouchSlop();
	private boolean moved;
	private boolean atBottom=false;
	private int bottomThreshold=0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int ypos = (int) ev.getY();
			lastY = ev.getY();
			if (interceptListener != null) {
				// A listener returning true consumes the down event, so no long-press timer starts
				// and super never sees it.
				if (interceptListener.onInterceptTouchY(ypos)) {
					return true;
				}
				downX = x;
				downY = y;
				moved = false;
				postDelayed(longPressRunnable,
						ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			ypos = (int) ev.getY();
			int minamoution = ViewConfiguration.get(AppEnvLite.getContext())
					.getScaledTouchSlop();
			// Only downward travel of at least the touch slop from lastY is reported. With lastY
			// 200 and slop 16, y 216 reports and y 210 does not. lastY is not moved here, so every
			// later move past that point reports again.
			if (ypos - lastY >= minamoution) {
				if (interceptListener != null)
					interceptListener.onInterceptTouchY(ypos);
			}

			// Straying past TOUCH_SLOP on either axis from the down point cancels the pending long
			// press; moved stops repeated removal.
			if (!moved
					&& (Math.abs(downX - x) > TOUCH_SLOP || Math.abs(downY - y) > TOUCH_SLOP)) {
				moved = true;
				removeCallbacks(longPressRunnable);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Lifting or cancelling before the timeout removes the pending long press so no click
			// fires.
			removeCallbacks(longPressRunnable);
			break;
		}

		return super.onTouchEvent(ev);
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();

			break;
		case MotionEvent.ACTION_CANCEL:

			lastY = 0;
			break;
		case MotionEvent.ACTION_UP:

			lastY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int ypos = (int) ev.getY();
			int minamoution = ViewConfiguration.get(AppEnvLite.getContext())
					.getScaledTouchSlop();
			// Same downward rule as onTouchEvent, applied while events are still on their way to
			// child rows.
			if (ypos - lastY >= minamoution) {
				if (interceptListener != null)
					interceptListener.onInterceptTouchY(ypos);
			}

			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

}
