package com.bralefen.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of rows with the current item in the middle: dragging up or down moves the current
 * item by one row per row height dragged, and the changing listeners hear each move.
 */
public class WheelView extends LinearLayout {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

	private float lastTouchY;
	private float dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		invalidateWheel(true);
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateWheel(true);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept inside the adapter's range) and tells the listeners of a change. */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index == currentItem) {
			invalidateWheel(false);
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidateWheel(false);
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	/** Rebuilds the rows around the current item (kept inside a shrunken range). */
	public void invalidateWheel(boolean clearCaches) {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View row = i >= 0 && i < count ? viewAdapter.getItem(i, this) : viewAdapter.getItem(0, this);
			if (i < 0 || i >= count) {
				row.setVisibility(INVISIBLE);
			} else if (i != currentItem) {
				row.setAlpha(0.5f);
			}
			addView(row);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				dragged = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				dragged += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				int rowHeight = getChildCount() > 0 ? Math.max(1, getHeight() / getChildCount()) : 1;
				int rows = (int) (dragged / rowHeight);
				if (rows != 0) {
					dragged -= rows * rowHeight;
					setCurrentItem(currentItem - rows);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
