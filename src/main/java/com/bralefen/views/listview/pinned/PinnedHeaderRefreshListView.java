/*
 * Extends the refresh list view so that the header of the section at the top stays drawn over the
 * list while it scrolls, and maps list clicks, long clicks and selections to a section and a
 * position inside it. The adapter must implement PinnedHeader. The scroll listener registered in
 * initView asks the adapter which section the first visible item belongs to, then fetches that
 * section's view into mFloatLayer and measures it. It also computes mLayerOffset so that the next
 * header pushes the layer up. dispatchDraw paints the layer over the children, and
 * dispatchTouchEvent turns a tap on it into a section click.
 */
package com.bralefen.views.listview.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bralefen.views.listview.RefreshListView;

public class PinnedHeaderRefreshListView extends RefreshListView {
	/** 是否显示浮动view */
	private boolean mPinned = true;

	/** 浮动层view */
	private View mFloatLayer = null;

	/** 浮动层偏移 */
	private float mLayerOffset = 0;

	/** 当前位置 */
	private int mCurrentSection = -1;

	/** 当前viewType */
	private int mCurrentLayerType = 0;

	/** 回调函数：用户获取是否是分割条，以及分割条的view */
	private PinnedHeader mPinnedHeader = null;

	/** listview 滑动回调 */
	private OnScrollListener mExterOnScrollListener = null;

	/** pinnedlistview item 监听handler */
	private OnPinnedItemClickListener mOnPinnedItemClickListener = null;

	/** pinnedlistview item 长按监听handler */
	private OnPinnedItemLongClickListener mPinnedItemLongClickListener = null;

	/** pinnedlistview item 选择监听handler */
	private OnPinnedItemSelectedListener mOnItemSelectedListener = null;

	/**
	 * Width mode from the last onMeasure, reused to measure the floating layer at the list's own
	 * width.
	 */
	private int mWidthMode;

	/** 分割条是否透明（不占用空间） */
	private boolean mHeaderIsTranslucent = true;

	/** 点击区域是否在浮动分割条区域 */
	private boolean mIsClickInFloatArea = false;

	public PinnedHeaderRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PinnedHeaderRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PinnedHeaderRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The pinning logic lives in this listener, so the external scroll listener is chained
		// from it rather than set directly.
		setOnMyScrollListener(mPinnedScrollListener);
	}

	/** 设置用户自定义滑动回调 */
	public void setExterOnScorllListener(OnScrollListener listener) {
		mExterOnScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			throw new NullPointerException();
		}

		mFloatLayer = null;
		// The adapter must implement PinnedHeader, or this cast throws ClassCastException. The old
		// layer is dropped because it came from the previous adapter.
		mPinnedHeader = (PinnedHeader) adapter;
		super.setAdapter(adapter);
	}

	/**
	 * @param headerTranslucent
	 *            true:透明 false:不透明
	 */
	public void setHeaderIsTranslucent(boolean headerTranslucent) {
		// Translucency is fixed once an adapter is set: calling this after setAdapter throws.
		if (mPinnedHeader != null) {
			throw new IllegalAccessError("必须在setHeaderIsTranslucent之前设置setAdapter");
		}

		mHeaderIsTranslucent = headerTranslucent;
	}

	/** 设置是否是浮动分割条 */
	public void setPinned(boolean pinned) {
		mPinned = pinned;
	}

	/** 外部强制手动调用刷新浮动分割条 */
	public void updateFloatFromOuter() {
		// Replays the scroll callback with the current visible range, so the layer and offset are
		// recomputed without a scroll. The external listener is notified as well.
		mPinnedScrollListener.onScroll(this, getFirstVisiblePosition(),
				getChildCount(), getCount());
	}

	/** 更新浮动层对象同时缓存 */
	private void updateFloatLayer(int curType, int group) {
		// The old layer is passed back for reuse only when the new section has the same view type;
		// otherwise the adapter gets null and builds a fresh view.
		if (mFloatLayer == null) {
			mFloatLayer = mPinnedHeader.getSectionViewCache(group, null, this);
		} else if (mCurrentLayerType == curType) {
			mFloatLayer = mPinnedHeader.getSectionViewCache(group, mFloatLayer,
					this);
		} else {
			mFloatLayer = mPinnedHeader.getSectionViewCache(group, null, this);
		}

		mCurrentSection = group;
		mCurrentLayerType = curType;
		ensurePinnedHeaderLayout(mFloatLayer);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
	}

	/** 确保浮动分割条正确显示位置 */
	private void ensurePinnedHeaderLayout(View child) {
		// Only a layer that asks for layout is re-measured, so a reused view with an unchanged
		// layout keeps its size. For example, LayoutParams height 48 gives EXACTLY 48, while
		// WRAP_CONTENT (negative) falls to UNSPECIFIED. The layer is then laid out at the
		// top-left, which isInFloatArea relies on.
		if (child.isLayoutRequested()) {
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					getMeasuredWidth(), mWidthMode);
			int heightMeasureSpec;
			ViewGroup.LayoutParams p = child.getLayoutParams();

			if (p != null && p.height > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(p.height,
						MeasureSpec.EXACTLY);
			} else {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
			}
			child.measure(widthMeasureSpec, heightMeasureSpec);
			child.layout(0, 0, child.getMeasuredWidth(),
					child.getMeasuredHeight());
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		// The layer is drawn after the children so it covers them. It is shifted by the zero or
		// negative offset and clipped to its own height, so a pushed-up layer never paints below
		// its slot.
		super.dispatchDraw(canvas);
		if (mFloatLayer == null || !mPinned || mPinnedHeader == null) {
			return;
		}

		final int saveCount = canvas.save();
		canvas.translate(0, mLayerOffset);
		canvas.clipRect(0, 0, getWidth(), mFloatLayer.getMeasuredHeight());
		mFloatLayer.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mFloatLayer == null || !mPinned) {
			return super.dispatchTouchEvent(ev);
		}

		int y = (int) ev.getY();
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The tap state is tracked across DOWN, MOVE and UP: leaving the layer area during a
			// move cancels it.
			if (isInFloatArea(y)) {
				mIsClickInFloatArea = true;
			} else {
				mIsClickInFloatArea = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsClickInFloatArea) {
				// 点击了分割条区域
				mIsClickInFloatArea = false;
				// A section click fires only if both DOWN and UP fall in the layer and a click
				// listener exists. The event is then consumed, with id -1, so the list under the
				// layer does not also get the click.
				if (isInFloatArea(y)) {
					// 调用外部方法
					if (mOnPinnedItemClickListener != null) {
						mOnPinnedItemClickListener.onSectionClick(this,
								mFloatLayer, mCurrentSection, -1);
						return true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isInFloatArea(y)) {
				mIsClickInFloatArea = false;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	private boolean isInFloatArea(int y) {
		// Tests against the layer's own layout bounds from ensurePinnedHeaderLayout, not shifted
		// by mLayerOffset.
		return (y >= mFloatLayer.getTop() && y <= mFloatLayer.getBottom()) ? true
				: false;
	}

	/** 处理listview滑动回调的监听器 */
	private AbsListView.OnScrollListener mPinnedScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mExterOnScrollListener != null) {
				mExterOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mExterOnScrollListener != null) {
				mExterOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}

			// 不满足条件的，不显示浮动层
			if (mPinnedHeader == null || mPinnedHeader.getCount() == 0
					|| !mPinned
					|| firstVisibleItem < getHeaderViewsCount()) {
				mFloatLayer = null;
				mLayerOffset = 0;

				// 恢复所有可见条目的显示
				if (mHeaderIsTranslucent) {
					int max = firstVisibleItem + visibleItemCount;
					for (int i = firstVisibleItem; i < max; i++) {
						View dataItem = getChildAt(i - firstVisibleItem);
						if (dataItem == null) {
							continue;
						}
						dataItem.setVisibility(View.VISIBLE);
					}
				}

				return;
			}

			// Turns the list position into an adapter position by skipping the list's header
			// views.
			firstVisibleItem -= getHeaderViewsCount();
			int section = mPinnedHeader.getSectionPosition(firstVisibleItem);
			int viewType = mPinnedHeader.getSectionViewType(section);
			updateFloatLayer(viewType, section);
			mLayerOffset = 0;
			int max = firstVisibleItem + visibleItemCount;

			// 找到下一个显示的header，设置偏移量
			for (int i = firstVisibleItem; i < max; i++) {
				if (mPinnedHeader.isSectionHeader(i)) {
					View header = getChildAt(i - firstVisibleItem);
					float headTop = header.getTop();
					float layerHeight = mFloatLayer.getMeasuredHeight();

					// A header at or above the list top is hidden when translucent, so that only
					// the floating copy of it shows.
					if (headTop <= 0) {
						if (mHeaderIsTranslucent) {
							header.setVisibility(View.INVISIBLE);
						}
						invalidate();
					} else {
						if (mHeaderIsTranslucent) {
							header.setVisibility(View.VISIBLE);
						}

						// When the next header comes within the layer's height, the layer is
						// pushed up. With a layer height of 40 and headTop at 25, the offset is
						// 25 - 40 = -15. The layer's bottom then meets the header's top.
						if (layerHeight >= headTop && headTop > 0) {
							mLayerOffset = headTop - layerHeight;
							invalidate();
						}
					}

				}
			}
		}

	};

	/**
	 * 处理点击事件
	 * */
	private class OnMyItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mOnPinnedItemClickListener != null) {
				// Positions are shifted past the list's header views before the adapter maps them.
				// For example, with one header view, list position 5 becomes adapter position 4.
				// An in-section position of -1 marks the row as a section header.
				position -= getHeaderViewsCount();
				int section = mPinnedHeader.getSectionPosition(position);
				int pos = mPinnedHeader.getItemPositionInSection(position);
				if (pos == -1) {
					mOnPinnedItemClickListener.onSectionClick(parent, view,
							section, id);
				} else {
					mOnPinnedItemClickListener.onItemClick(parent, view,
							section, pos, id);
				}
			}
		}
	}

	/**
	 * 处理长按事件
	 * */
	private class OnMyItemLongClickListener implements
			AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mPinnedItemLongClickListener != null) {
				position -= getHeaderViewsCount();
				int section = mPinnedHeader.getSectionPosition(position);
				int pos = mPinnedHeader.getItemPositionInSection(position);
				if (pos == -1) {
					mPinnedItemLongClickListener.onSectionLongClick(parent,
							view, section, id);
				} else {
					mPinnedItemLongClickListener.onItemLongClick(parent, view,
							section, pos, id);
				}
				// The long click is reported as handled whenever a pinned listener is set,
				// whatever that listener returns.
				return true;
			}

			return false;
		}
	}

	/**
	 * 处理选择事件
	 * */
	private class OnMyItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (mOnItemSelectedListener != null) {
				position -= getHeaderViewsCount();
				int section = mPinnedHeader.getSectionPosition(position);
				int pos = mPinnedHeader.getItemPositionInSection(position);
				if (pos == -1) {
					mOnItemSelectedListener.onSectionSelected(parent, view,
							section, id);
				} else {
					mOnItemSelectedListener.onItemSelected(parent, view,
							section, pos, id);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	public interface OnPinnedItemClickListener {
		void onSectionClick(AdapterView<?> parent, View view, int section,
				long id);

		void onItemClick(AdapterView<?> parent, View view, int section,
				int position, long id);
	}

	/** item 点击监听器 */
	public void setOnPinnedItemClickListener(
			OnPinnedItemClickListener itemListener) {
		mOnPinnedItemClickListener = itemListener;

		// Wraps the pinned listener in an adapter-view listener that converts flat positions.
		// Calling this again installs a new wrapper.
		setOnItemClickListener(new OnMyItemClickListener());
	}

	public interface OnPinnedItemLongClickListener {
		boolean onSectionLongClick(AdapterView<?> parent, View view,
				int section, long id);

		boolean onItemLongClick(AdapterView<?> parent, View view, int section,
				int position, long id);
	}

	/** item 长按监听器 */
	public void setOnPinnedItemLongClickListener(
			OnPinnedItemLongClickListener itemListener) {
		mPinnedItemLongClickListener = itemListener;

		setOnItemLongClickListener(new OnMyItemLongClickListener());
	}

	public interface OnPinnedItemSelectedListener {
		void onSectionSelected(AdapterView<?> parent, View view, int section,
				long id);

		void onItemSelected(AdapterView<?> parent, View view, int section,
				int position, long id);
	}

	/** item 被选择监听器 */
	public void setOnItemSelectedListener(
			PinnedHeaderRefreshListView.OnPinnedItemSelectedListener itemListener) {
		mOnItemSelectedListener = itemListener;

		// Resolves to AdapterView's overload, because the wrapper is an
		// AdapterView.OnItemSelectedListener, so the call does not recurse.
		setOnItemSelectedListener(new OnMyItemSelectedListener());
	}

}
