/*
 * Lays out a flat list of grid cells as list rows. Each row is a horizontal LinearLayout holding
 * up to getColumnCount cells, which the subclass builds through getGridView. getCount returns the
 * number of rows, and only the last row can be partly filled. Counts, spacing and column width are
 * computed on first use and cached in fields that use -1 to mean not computed.
 * notifyDataSetChanged and notifyDataSetInvalidated clear the cache so the values are read again.
 */
package com.bralefen.views.listview.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 封装好了基本功能, 使用的时候只需要实现Grid的函数即可
 * 
 * 由于内部存在结果缓存机制, 务必在获取实例后立即设置 paddingLeft和paddingRight, verticalSpacing
 * 和horizontalSpacing的大小
 * 
 * 注意修改 paddingLeft，paddingRight，verticalSpacing和horizontalSpacing后需调用notifyDataSetChanged才会生效
 * 
 */
public abstract class BaseGridAdapter extends BaseAdapter implements Grid {

	private Context context = null;

	/**
	 * A value of -1 marks a cache slot as not yet computed. clear() resets all of them.
	 */
	private int count = -1;
	private int gridCount = -1;
	private int columnCount = -1;
	private int columnWidth = -1;
	private int columnNumLastRow = -1;
	private int horizontalSpacing = -1;
	private int verticalSpacing = -1;

	public BaseGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is cleared before notifying, so rows rebuilt by the list read fresh counts and
		// sizes.
		clear();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		clear();
		super.notifyDataSetInvalidated();
	}

	private void clear() {
		count = -1;
		columnCount = -1;
		gridCount = -1;
		columnWidth = -1;
		horizontalSpacing = -1;
		verticalSpacing = -1;
		columnNumLastRow = -1;
	}

	@Override
	public final int getCount() {
		if (count == -1) {
			// Rounds up when dividing cells by columns. For example, 10 cells in 3 columns give 3
			// + 1 = 4 rows, and 9 cells give 3 rows. A column count of 0 throws
			// ArithmeticException.
			count = (getGridCountCached() / getColumnCountCached()) + (getGridCountCached() % getColumnCountCached() > 0 ? 1 : 0);
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// Cells are not exposed as items. Subclasses supply them by flat index through
		// getGridView.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		// The id is the row index.
		return position;
	}

	@Override
	public int getContentViewWidth() {
		// Defaults to the full screen width. Override it when the grid is narrower.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获得子View的大小, 最终会被赋值给子view的layoutparams的width
	 */
	@Override
	public final int getColumnWidth() {
		if (columnWidth == -1) {
			// Example: width 1080, no padding, spacing 10 and 3 columns give (1080 - 20) / 3 =
			// 353. Any leftover pixels from integer division are dropped.
			columnWidth = (getContentViewWidth() - getPaddingLeft() - getPaddingRight() - getHorizontalSpacingCached()
					* (getColumnCountCached() - 1))
					/ getColumnCountCached();
		}
		return columnWidth;
	}

	private int getVerticalSpacingCached() {
		if (verticalSpacing == -1) {
			verticalSpacing = getVerticalSpacing();
		}
		return verticalSpacing;
	}

	private int getHorizontalSpacingCached() {
		if (horizontalSpacing == -1) {
			horizontalSpacing = getHorizontalSpacing();
		}
		return horizontalSpacing;
	}

	@Override
	public final int getItemViewType(int position) {
		// This method and getViewTypeCount are final and keep the single default view type. That
		// makes every recycled view a row LinearLayout, which is why the cast below works.
		return super.getItemViewType(position);
	}

	@Override
	public final int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout container = new LinearLayout(context);
			convertView = container;
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			addItem(container, position, parent);
		} else {
			int columnNum = getColumnsCached(position);
			LinearLayout container = (LinearLayout) convertView;
			// A recycled row with a different number of cells, such as a full row reused as a
			// short last row, is emptied and rebuilt.
			if (container.getChildCount() != columnNum) {
				container.removeAllViews();
				addItem(container, position, parent);
			} else {
				for (int i = 0; i < columnNum; i++) {
					View childView = container.getChildAt(i);
					// Flat cell index is row times columns plus column. For example, row 2, column
					// 1 with 3 columns gives 7.
					childView = getGridView(position * getColumnCountCached() + i, childView, parent);
					setChildLayoutParams(childView, i);
					// The child is removed and re-added at the same index because getGridView may
					// return a different view than the one passed in.
					container.removeViewAt(i);
					container.addView(childView, i);
				}
			}
		}

		postProcess(convertView, position);
		return convertView;
	}

	private void addItem(LinearLayout container, int position, ViewGroup parent) {
		int columnNum = getColumnsCached(position);
		for (int i = 0; i < columnNum; i++) {
			View childView;
			childView = getGridView(position * getColumnCountCached() + i, null, parent);
			setChildLayoutParams(childView, i);
			container.addView(childView);
		}
	}

	private void setChildLayoutParams(View childView, int column) {
		LinearLayout.LayoutParams childParams = (android.widget.LinearLayout.LayoutParams) childView.getLayoutParams();
		if (childParams == null) {
			childParams = new LinearLayout.LayoutParams(getColumnWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			childParams.width = getColumnWidth();
		}
		// Only cells after the first get a left margin, so n columns have n - 1 gaps, which
		// matches the width formula.
		if (column > 0) {
			childParams.leftMargin = getHorizontalSpacingCached();
		}
		// Every cell gets the bottom margin, which leaves a gap below each row, including the last
		// one.
		childParams.bottomMargin = getVerticalSpacingCached();
		childView.setLayoutParams(childParams);
	}

	private int getColumnsCached(int position) {
		// Only the last row can be short. For example, with 10 cells and 3 columns, row 3 gives 4
		// * 3 = 12 > 10, so it holds 10 - 9 = 1 cell.
		if (position == this.getCount() - 1) {
			if (columnNumLastRow == -1) {
				if ((position + 1) * getColumnCountCached() > getGridCountCached()) {
					columnNumLastRow = getGridCountCached() - (position) * getColumnCountCached();
				} else {
					columnNumLastRow = getColumnCountCached();
				}
			}
			return columnNumLastRow;
		} else {
			return getColumnCountCached();
		}
	}

	private int getColumnCountCached() {
		if (columnCount == -1) {
			columnCount = getColumnCount();
		}
		return columnCount;
	}

	private int getGridCountCached() {
		if (gridCount == -1) {
			gridCount = getGridCount();
		}
		return gridCount;
	}

	/**
	 * 如果有特殊需求, 子类可以重载进行修改
	 */
	protected void postProcess(View convertview, int position) {
	}

	@Override
	public int getPaddingLeft() {
		// This default and the right padding are used only when computing the column width.
		return 0;
	}

	@Override
	public int getPaddingRight() {
		return 0;
	}

	@Override
	public int getVerticalSpacing() {
		return 0;
	}

	@Override
	public int getHorizontalSpacing() {
		return 0;
	}
}
