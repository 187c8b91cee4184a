/*
 * Arranges tag text views left to right, starting a new row when the next tag does not fit, and
 * adds a square control image at the right end of the first row once any row wraps. computeHeight
 * does the placement: it asks the item listener for each tag's view, measures it, stores its left,
 * top, right and bottom in positions and counts the wraps. onMeasure calls it with the resolved
 * width, and onLayout then re-adds the item views at the stored positions. Both passes need an
 * OnItemClickListener that supplies the views; without one the height is 0 and no children are
 * added.
 */
package com.bralefen.main.exploretag.latest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class StaggeredLayout extends ViewGroup {

	/**
	 * Tags are shown in list order, and index i matches positions[i] and the view the listener
	 * returns for getItemView(i).
	 */
	public List<String> tags = new ArrayList<String>();
	private int verticalSpan = 10;
	private int horizontalSpan = 10;

	private int rowWrapCount;// 换行的次数
	private int[][] positions;// 每个view的l,t,r,b

	private int controlWidth;
	private int controlHeight;
	private ImageView controlView;
	private OnControlViewClickListener controlViewClickListener;
	private OnItemClickListener itemClickListener;

	public StaggeredLayout(Context context) {
		super(context);
		initViews();
	}

	public StaggeredLayout(Context context, AttributeSet attr) {
		super(context, attr);
		initViews();
	}

	private void initViews() {
		controlView = new ImageView(getContext());
		controlView.setImageResource(R.drawable.tag_wall_down_selector);
		// The control is square, with each side equal to the row height, so it fills exactly one
		// slot at the right end of the first row.
		controlWidth = controlHeight = getResources().getDimensionPixelOffset(R.dimen.tag_wall_brick_height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		layoutChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureWidth = getMeasuredWidth();
		// With an unspecified width, for example inside a horizontal scroller, the parent's
		// measured width is used so that rows still wrap.
		if (widthMode == MeasureSpec.UNSPECIFIED && getParent() instanceof ViewGroup) {
			measureWidth = ((ViewGroup) getParent()).getMeasuredWidth();
		}
		// The height spec is ignored; the height always comes from the placement pass.
		int measureHeight = computeHeight(measureWidth);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * 每个item的显示算法:
	 * 
	 * 优先横向排列item,放不下时换行 
	 * 1. 第一行的右边界为展开按钮留出位置,
	 * 2. 发生换行时,在布局中添加展开按钮
	 * 
	 */
	public int computeHeight(int containWidth) {
		if (itemClickListener == null) {
			return 0;
		}
		int left = getPaddingLeft();
		rowWrapCount = 0;// 换行的次数
		// 计算位置
		int top = getPaddingTop() + verticalSpan;
		int right = containWidth - getPaddingRight();
		// Example: containWidth 300, no padding, horizontalSpan 10, controlWidth 40 gives rightMax
		// 250; tags 120 and 120 wide end at 120 and 250, both fit, and a third tag 60 wide would
		// end at 320, so it wraps, and later rows may extend to 300.
		int rightMax = right - horizontalSpan - controlWidth;// 第一行的最大右边界
		int[][] positions_ = new int[tags.size()][0];
		int bottom = 0;
		// Every row has this fixed height, whatever height a tag view measures to.
		int rowHeight = getResources().getDimensionPixelOffset(R.dimen.tag_wall_brick_height);
		for (int i = 0; i < tags.size(); i++) {
			String tag = tags.get(i);
			TextView tagView = itemClickListener.getItemView(i);
			int currRight = (rowWrapCount == 0) ? rightMax : right;// 第一行
																	// 最大右边界为
																	// rightMax
			tagView.setMaxWidth(containWidth - getPaddingLeft() - getPaddingRight() - 20);
			tagView.setMaxLines(1);
			tagView.setText(tag);
			tagView.measure(MeasureSpec.makeMeasureSpec(containWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int itemWidth = tagView.getMeasuredWidth();
			int leftNext = left + itemWidth;
			// A wrap moves down one row height plus verticalSpan and resets left; the wrapped tag
			// itself is placed on the new row.
			if (leftNext > currRight) {// 重新排列
				left = getPaddingLeft();
				leftNext = left + itemWidth;
				top += rowHeight + verticalSpan;
				rowWrapCount++;
			}
			bottom = top + rowHeight;// 记录view上下左右的位置
			positions_[i] = new int[] { left, top, leftNext, bottom };
			left = leftNext + horizontalSpan;
		}
		// With no tags, bottom stays 0, and the result is verticalSpan plus paddingBottom.
		bottom += verticalSpan;

		positions = positions_;
		return bottom + getPaddingBottom();
	}

	private void layoutChildren() {
		if (itemClickListener == null) {
			return;
		}
		// Children are rebuilt on every layout, and addViewInLayout adds them without requesting
		// another layout.
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final String tag = tags.get(i);
			TextView tagView = itemClickListener.getItemView(i);
			tagView.setText(tag);
			addViewInLayout(tagView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0,
					LayoutParams.WRAP_CONTENT);
			int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST), 0,
					LayoutParams.WRAP_CONTENT);
			tagView.measure(childWidthSpec, childHeightSpec);
			// Uses the positions from the latest computeHeight, so it needs one entry for each
			// current tag.
			tagView.layout(positions[i][0], positions[i][1], positions[i][2], positions[i][3]);

			final int position = i;
			tagView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, tag, position);
					}
				}
			});
            LivingLog.e("tagwall-debug-hj","layoutChildren: left:"+positions[i][0]+", top:"+positions[i][1]+" right:"+positions[i][2]+" bottom:"+positions[i][3]);
		}

		// The control is placed only after a wrap, in the space that rightMax reserved on the
		// first row, aligned with that row's top.
		if (rowWrapCount > 0) {// 展开按钮
			int top = getPaddingTop() + verticalSpan;
			int right = getMeasuredWidth() - getPaddingRight();
			int left = right - controlWidth;
			int bottom = top + controlHeight;
			LayoutParams params = new LayoutParams(controlWidth, controlHeight);
			addViewInLayout(controlView, -1, params);
			controlView.layout(left, top, right, bottom);
		}
	}

	/**
	 * A null list is ignored; otherwise the items are copied, and the old child views are dropped
	 * until the next layout.
	 */
	public void setTags(List<String> tags) {
		if (tags == null) {
			return;
		}
		this.tags.clear();
		this.tags.addAll(tags);
		removeAllViews();
		requestLayout();
	}

	public void setHorizontalSpan(int horizontalSpan) {
		this.horizontalSpan = horizontalSpan;
	}

	public void setVerticalSpan(int verticalSpan) {
		this.verticalSpan = verticalSpan;
	}

	public int dp2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10dp at density 2.0 gives 20.5, which truncates to 20.
		return (int) (dpValue * scale + 0.5f);
	}

	public ImageView getControlView() {
		return controlView;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnControlViewClickListener(final OnControlViewClickListener listener) {
		this.controlViewClickListener = listener;
		// The click forwards the control image itself to the listener.
		controlView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (listener != null) {
					listener.onClick4(controlView);
				}
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(View view, String tag, int position);

		TextView getItemView(int position);
	}

	public interface OnControlViewClickListener {
		void onClick4(ImageView controlView);
	}

}
