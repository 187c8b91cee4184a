package com.bralefen.views.expandlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scrolling list of groups from a BaseExpandListAdapter. Clicking a group that has children opens
 * or closes its child rows (with a height animation, and the status arrow turned over); the
 * listeners hear of group and child clicks.
 */
public class ExpandListView extends ScrollView {

	private final LinearLayout container;
	private BaseExpandListAdapter adapter;
	private long expandDuration = 300;
	private Interpolator expandInterpolator;
	private int statusArrowViewId;
	private boolean allItemCanOpen = true;
	private boolean canClickClose = true;
	private boolean openAllItem;
	private int defaultOpenItemPosition = -1;
	private OnParentItemClickListener onParentItemClickListener;
	private OnChildItemClickListener onChildItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public ExpandListView(Context context) {
		this(context, null);
	}

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(BaseExpandListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	public void setExpandDuration(long expandDuration) {
		this.expandDuration = expandDuration;
	}

	public void setExpandInterpolator(Interpolator expandInterpolator) {
		this.expandInterpolator = expandInterpolator;
	}

	public void setStatusArrowViewId(int statusArrowViewId) {
		this.statusArrowViewId = statusArrowViewId;
	}

	/** When false, opening a group closes the one that is open. */
	public void setAllItemCanOpen(boolean allItemCanOpen) {
		this.allItemCanOpen = allItemCanOpen;
	}

	/** When true, clicking an open group closes it. */
	public void setCanClickClose(boolean canClickClose) {
		this.canClickClose = canClickClose;
	}

	public void setOpenAllItem(boolean openAllItem) {
		this.openAllItem = openAllItem;
		fillViews();
	}

	public void setDefaultOpenItemPosition(int position) {
		defaultOpenItemPosition = position;
		if (position >= 0 && position < container.getChildCount()) {
			setGroupOpen(position, true, false);
		}
	}

	public void setOnParentItemClickListener(OnParentItemClickListener listener) {
		onParentItemClickListener = listener;
	}

	public void setOnChildItemClickListener(OnChildItemClickListener listener) {
		onChildItemClickListener = listener;
	}

	/** Each group is a vertical box: the group row, then a box of its child rows. */
	private void fillViews() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			final int groupPosition = group;
			LinearLayout groupBox = new LinearLayout(getContext());
			groupBox.setOrientation(LinearLayout.VERTICAL);
			final View groupView = adapter.getGroupView(group, null, groupBox);
			groupBox.addView(groupView);
			LinearLayout childBox = new LinearLayout(getContext());
			childBox.setOrientation(LinearLayout.VERTICAL);
			for (int child = 0; child < adapter.getChildCount(group); child++) {
				final int childPosition = child;
				final View childView = adapter.getChildView(group, child, null, childBox);
				childView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onChildItemClickListener != null) {
							onChildItemClickListener.onChildItemClick(childView, groupPosition, childPosition);
						}
					}
				});
				childBox.addView(childView);
			}
			childBox.setVisibility(View.GONE);
			groupBox.addView(childBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			groupView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter.hasChildren(groupPosition)) {
						boolean open = isGroupOpen(groupPosition);
						if (!open || canClickClose) {
							setGroupOpen(groupPosition, !open, true);
						}
					}
					if (onParentItemClickListener != null) {
						onParentItemClickListener.onParentItemClick(groupView, groupPosition);
					}
				}
			});
			container.addView(groupBox);
			if (openAllItem || group == defaultOpenItemPosition) {
				setGroupOpen(group, true, false);
			}
		}
	}

	private View childBoxAt(int groupPosition) {
		return ((ViewGroup) container.getChildAt(groupPosition)).getChildAt(1);
	}

	private boolean isGroupOpen(int groupPosition) {
		return childBoxAt(groupPosition).getVisibility() == View.VISIBLE;
	}

	private void setGroupOpen(int groupPosition, boolean open, boolean animate) {
		if (!adapter.hasChildren(groupPosition)) {
			return;
		}
		if (open && !allItemCanOpen) {
			for (int i = 0; i < container.getChildCount(); i++) {
				if (i != groupPosition && isGroupOpen(i)) {
					setGroupOpen(i, false, animate);
				}
			}
		}
		View groupView = ((ViewGroup) container.getChildAt(groupPosition)).getChildAt(0);
		View arrow = statusArrowViewId == 0 ? null : groupView.findViewById(statusArrowViewId);
		if (arrow != null) {
			arrow.setRotation(open ? 180 : 0);
		}
		final View childBox = childBoxAt(groupPosition);
		if (!animate || expandDuration <= 0) {
			childBox.setVisibility(open ? View.VISIBLE : View.GONE);
			return;
		}
		childBox.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int fullHeight = childBox.getMeasuredHeight();
		final boolean opening = open;
		ValueAnimator animator = opening ? ValueAnimator.ofInt(0, fullHeight) : ValueAnimator.ofInt(fullHeight, 0);
		animator.setDuration(expandDuration);
		if (expandInterpolator != null) {
			animator.setInterpolator(expandInterpolator);
		}
		childBox.getLayoutParams().height = opening ? 0 : fullHeight;
		childBox.setVisibility(View.VISIBLE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = (Integer) animation.getAnimatedValue();
				childBox.getLayoutParams().height = height;
				childBox.requestLayout();
				if (animation.getAnimatedFraction() >= 1f) {
					childBox.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					childBox.setVisibility(opening ? View.VISIBLE : View.GONE);
				}
			}
		});
		animator.start();
	}
}
