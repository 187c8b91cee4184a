/*
 * Turns sectioned item data into a pinned-header list where each row is a horizontal LinearLayout
 * holding up to one row of grid cells. The column count, column width, spacings, per-section cell
 * counts, row counts and per-row column counts are all computed lazily from the subclass hooks and
 * then cached. notifyDataSetChanged and notifyDataSetInvalidated wipe every cache before the base
 * notifies, so the next layout pass recomputes them. getItemView asks getGridView for each cell by
 * a flat index of row times column count plus column. It sizes each cell with setChildLayoutParams
 * and finally passes the row to postProcess.
 */
package com.bralefen.views.listview.gridpinned;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePinnedGridAdapter extends PinnedHeaderFrameAdapter implements PinnedGrid{
	private Context context = null;
	/**
	 * A value of -1 in this field and the int fields below means "not computed yet"; the cached
	 * getters fill them on first use.
	 */
	private int columnCount = -1;
	private int columnWidth = -1;
	private int horizontalSpacing = -1;
	private int verticalSpacing = -1 ;


	// 缓存每组的内容个数
	private SparseArray<Integer> sectionChildCountArray = null;
	// 缓存每组的内容包含行数
	private SparseArray<Integer> sectionChildRowsCountArray = null;
	// 缓存对应某组某行列数
	private Map<String, Integer> columnCountMap = null;

	public BasePinnedGridAdapter(Context context) {
		this.context = context;
		this.columnCountMap = new HashMap<String, Integer>();
		this.sectionChildCountArray = new SparseArray<Integer>();
		this.sectionChildRowsCountArray = new SparseArray<Integer>();
	}

	@Override
	public void notifyDataSetChanged() {
		// The caches are cleared before the base notifies, so rows rebuilt in response see the new
		// section sizes instead of the old ones.
		this.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		this.clear();
		super.notifyDataSetInvalidated();
	}

	private void clear() {
		this.columnCount = -1;
		this.columnWidth = -1;
		this.columnCountMap.clear();
		this.sectionChildCountArray.clear();
		this.sectionChildRowsCountArray.clear();
		this.horizontalSpacing = -1;
		this.verticalSpacing = -1;
	}

	@Override
	public int getContentViewWidth() {
		return this.context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public final int getColumnWidth() {
		if (this.columnWidth == -1) {
			// Takes away the padding and the gaps between columns, then splits the rest by integer
			// division. For example, width 1080, no padding, spacing 10 and 3 columns give (1080 -
			// 20) / 3 = 353, and the leftover pixel stays unused. The column count must be
			// non-zero or this division throws.
			this.columnWidth = (getContentViewWidth() - getPaddingLeft() - getPaddingRight()-getHorizontalSpacingCached() *(getColumnCountCached()-1)) / getColumnCountCached();
		}
		return this.columnWidth;
	}

	private int getVerticalSpacingCached() {
		if (this.verticalSpacing == -1) {
			this.verticalSpacing = getVerticalSpacing();
		}
		return this.verticalSpacing;
	}
	private int getHorizontalSpacingCached() {
		if (this.horizontalSpacing == -1) {
			this.horizontalSpacing = getHorizontalSpacing();
		}
		return this.horizontalSpacing;
	}
	@Override
	public final Object getChildItem(int section, int row) {
		return null;
	}

	@Override
	public final int getItemCountInSection(int section) {
		Integer childCount = this.sectionChildRowsCountArray.get(section);
		if (childCount != null) {
			return childCount.intValue();
		} else {
			int count = getGridCountCached(section);
			int rows = count / getColumnCountCached() + (count % getColumnCountCached() > 0 ? 1 : 0);
			this.sectionChildRowsCountArray.put(section, rows);
			return rows;
		}
	}

	private int getColumnsCached(int section, int row) {
		Integer col = this.columnCountMap.get(section + "-" + row);
		if (col != null) {
			return col.intValue();
		} else {
			// Only the last row can be short. With 7 cells in 3 columns, row 2 has (2+1)*3 = 9 >
			// 7, so it shows 7 - 6 = 1 cell, while rows 0 and 1 show 3.
			int columns = (row + 1) * getColumnCountCached() > getGridCountCached(section) ? getGridCountCached(section) - getColumnCountCached() * (row) : getColumnCountCached();
			this.columnCountMap.put(section + "-" + row, columns);
			return columns;
		}
	}

	private int getGridCountCached(int section) {
		Integer count = this.sectionChildCountArray.get(section);
		if (count != null) {
			return count.intValue();
		} else {
			int c = getGridCount(section);
			this.sectionChildCountArray.put(section, c);
			return c;
		}
	}

	private int getColumnCountCached() {
		if (this.columnCount == -1) {
			this.columnCount = getColumnCount();
		}
		return this.columnCount;
	}

	@Override
	public View getItemView(int section, int row, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout linearLayout = new LinearLayout(context);
			convertView = linearLayout;
			// The row uses AbsListView params because the row itself is a list item, not a child
			// of a LinearLayout.
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addLayoutChild(linearLayout, section, row, parent);
		} else {
			int columns = getColumnsCached(section, row);
			LinearLayout linearLayout = (LinearLayout) convertView;
			// A recycled row with a different cell count, such as a full row reused for a short
			// last row, is emptied and rebuilt instead of patched.
			if (linearLayout.getChildCount() != columns) {
				linearLayout.removeAllViews();
				addLayoutChild(linearLayout, section, row, parent);
			} else {
				for (int i = 0; i < columns; i++) {
					// Hands the existing cell to getGridView for reuse, then puts whatever view it
					// returns back into the same slot i.
					View view = getGridView(section, row * getColumnCountCached() + i, linearLayout.getChildAt(i), parent);
					setChildLayoutParams(view, i);
					linearLayout.removeViewAt(i);
					linearLayout.addView(view, i);
				}
			}
		}
		postProcess(convertView, section, row);
		return convertView;
	}

	private void addLayoutChild(LinearLayout linearLayout, int section, int row, ViewGroup parent) {
		int columns = getColumnsCached(section, row);
		for (int i = 0; i < columns; i++) {
			View view = getGridView(section, row * getColumnCountCached() + i, null, parent);
			setChildLayoutParams(view, i);
			linearLayout.addView(view);
		}
	}

	private void setChildLayoutParams(View view, int column) {

		// The cast requires any params already on a cell view to be LinearLayout.LayoutParams or
		// null; any other type throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(getColumnWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams.width = getColumnWidth();
		}
		// Spacing goes only before columns 1 and up, giving exactly columnCount - 1 gaps, which is
		// the amount getColumnWidth subtracts.
		if(column >= 1){
			layoutParams.leftMargin = getHorizontalSpacingCached();
		}
		if (getVerticalSpacingCached() > 0) {
			layoutParams.bottomMargin = getVerticalSpacingCached();
		}
		view.setLayoutParams(layoutParams);
	}

	@Override
	public int getPaddingLeft() {
		return 0;
	}

	@Override
	public int getPaddingRight() {
		return 0;
	}
	@Override
	public int getHorizontalSpacing() {
		return 0;
	}
	@Override
	public int getVerticalSpacing() {
		return 0;
	}

	/**
	 * Runs after every row is built or rebound; it does nothing unless overridden.
	 */
	protected void postProcess(View view, int section, int row) {

	}
}
