/*
 * Logs the down, move and up or cancel phases of each touch gesture through LivingLog.e, then lets
 * RecyclerView handle the event as it would without the override. The SwipeRefreshLayout given to
 * setSwipeRefreshLayout is kept in a field.
 */
package com.bralefen.views.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralefen.utils.LivingLog;

public class CustomRecyclerView extends RecyclerView {

	private SwipeRefreshLayout swipeRefreshLayout;
	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Pointer-down and pointer-up actions of extra fingers match no case and pass through
		// without a log line.
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LivingLog.e("chenxi", "CustomRecyclerView ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				LivingLog.e("chenxi", "CustomRecyclerView ACTION_MOVE");
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LivingLog.e("chenxi", "CustomRecyclerView ACTION_UP/ACTION_CANCEL");
				break;
		}
		// The result comes only from super, so the logging never changes whether the event is
		// consumed.
		return super.onTouchEvent(e);
	}
}
