/*
 * Adapts a MixedGrid to a ListView: each leading item is one row, and trailing items are packed
 * getColumnCount() at a time into a horizontal LinearLayout row, so getCount is the leading count
 * plus the trailing count divided by columns, rounded up. Counts, widths and gaps are read once
 * from the subclass and cached, with -1 meaning unread; both notify methods clear every cache, so
 * a subclass must call one after changing any value it reports. getCellIndex maps a row to one
 * item index running across both kinds, and that index is what getLeadingView, getTrailingView and
 * getEntry receive.
 */
package com.bralefen.views.listview.mixedgrid;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class MixedGridAdapter extends BaseAdapter implements
		MixedGrid {
	private static final int VIEW_TYPE_COUNT = 2;
	private static final int TYPE_LEADING = 0;
	private static final int TYPE_TRAILING = 1;
	private Context context = null;

	/**
	 * Cached values use -1 as unread, so a subclass getter that really returns -1 is called again
	 * on every use.
	 */
	private int cachedCount = -1;
	private int cachedLeadingCellWidth = -1;
	private int cachedTotalWidth = -1;
	private int cachedCellWidth = -1;
	private int cachedTrailingRowCount = -1;
	private int cachedLeadingCount = -1;
	private int cachedTrailingCount = -1;
	private int cachedLastRowSpan = -1;
	private int cachedHorizontalGap = -1;
	private int cachedVerticalGap = -1;
	private SparseArray<Integer> viewTypeCache = null;
	private SparseArray<Integer> positionCache = null;

	public MixedGridAdapter(Context context) {
		super();
		this.context = context;
		viewTypeCache = new SparseArray<Integer>();
		positionCache = new SparseArray<Integer>();
	}

	@Override
	public void notifyDataSetChanged() {
		resetCache();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		resetCache();
		super.notifyDataSetInvalidated();
	}

	private void resetCache() {
		cachedCount = -1;
		cachedLeadingCellWidth = -1;
		cachedTotalWidth = -1;
		cachedCellWidth = -1;
		cachedTrailingRowCount = -1;
		cachedLeadingCount = -1;
		cachedTrailingCount = -1;
		cachedLastRowSpan = -1;
		cachedHorizontalGap = -1;
		cachedVerticalGap = -1;
		viewTypeCache.clear();
		positionCache.clear();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public final int getItemViewType(int position) {
		Integer type = viewTypeCache.get(position);
		if (type != null) {
			return type;
		} else {
			// With leading first, rows below the leading count are leading; otherwise the grid
			// rows come first and every row at or past the trailing row count is leading.
			if (isLeadingFirst() ? position < getCachedLeadingCount()
					: position >= getCachedTrailingRowCount()) {
				type = TYPE_LEADING;
			} else {
				type = TYPE_TRAILING;
			}
			viewTypeCache.put(position, type);
			return type;
		}
	}

	@Override
	public int getCount() {
		if (cachedCount == -1) {
			cachedCount = getCachedLeadingCount()
					+ getCachedTrailingRowCount();
		}
		return cachedCount;
	}

	private int getCachedVerticalGap() {
		if (cachedVerticalGap == -1) {
			cachedVerticalGap = getVerticalGap();
		}
		return cachedVerticalGap;
	}

	private int getCachedHorizontalGap() {
		if (cachedHorizontalGap == -1) {
			cachedHorizontalGap = getHorizontalGap();
		}
		return cachedHorizontalGap;
	}

	@Override
	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getLeftPadding() {
		return 0;
	}

	@Override
	public int getRightPadding() {
		return 0;
	}

	@Override
	public int getHorizontalGap() {
		return 0;
	}

	@Override
	public int getVerticalGap() {
		return 0;
	}

	@Override
	public int getCellWidth() {
		if (cachedTotalWidth == -1) {
			// Example: width 1080, no padding, gap 1 and 3 columns give (1080 - 2) / 3 = 359, and
			// integer division drops the leftover pixel. The column count must be positive, since
			// it is a divisor.
			cachedTotalWidth = (getScreenWidth() - getLeftPadding()
					- getRightPadding() - getCachedHorizontalGap()
					* (getCachedColumnCount() - 1)) / getCachedColumnCount();
		}
		return cachedTotalWidth;
	}

	@Override
	public int getLeadingCellWidth() {
		if (cachedLeadingCellWidth == -1) {
			cachedLeadingCellWidth = getScreenWidth() - getLeftPadding()
					- getRightPadding();
		}
		return cachedLeadingCellWidth;
	}

	private int getCachedColumnCount() {
		if (cachedCellWidth == -1) {
			cachedCellWidth = getColumnCount();
		}
		return cachedCellWidth;
	}

	private int getCachedLeadingCount() {
		if (cachedLeadingCount == -1) {
			cachedLeadingCount = getLeadingCount();
		}
		return cachedLeadingCount;
	}

	private int getCachedTrailingCount() {
		if (cachedTrailingCount == -1) {
			cachedTrailingCount = getTrailingCount();
		}
		return cachedTrailingCount;
	}

	private int getCachedTrailingRowCount() {
		if (cachedTrailingRowCount == -1) {
			// Ceiling division: 20 trailing items in 3 columns give 20 / 3 = 6 plus 1 for the
			// remainder of 2, so 7 rows; 0 trailing items give 0 rows.
			cachedTrailingRowCount = getCachedTrailingCount()
					/ getCachedColumnCount()
					+ (getCachedTrailingCount() % getCachedColumnCount() > 0 ? 1
							: 0);
		}
		return cachedTrailingRowCount;
	}

	private int getRowSpan(int position) {
		boolean leadingFirst = isLeadingFirst();
		if (leadingFirst ? position < getCachedLeadingCount()
				: position >= getCachedTrailingRowCount()) {
			return 1;
		}

		if (leadingFirst) {
			// Makes position relative to the first grid row; when leading items come last the grid
			// rows already start at 0.
			position -= getCachedLeadingCount();
		}

		if (position == getCachedTrailingRowCount() - 1) {
			if (cachedLastRowSpan == -1) {
				// Only the last grid row can be short. With 20 items in 3 columns, row 6 would
				// reach (6 + 1) * 3 = 21 > 20, so its span is 20 - 18 = 2; an exact multiple fills
				// the row.
				if ((position + 1) * getCachedColumnCount() > getCachedTrailingCount()) {
					cachedLastRowSpan = getCachedTrailingCount() - position
							* getCachedColumnCount();
				} else {
					cachedLastRowSpan = getCachedColumnCount();
				}
			}
			return cachedLastRowSpan;
		}
		return getCachedColumnCount();
	}

	private int getCellIndex(int position) {
		Integer cachedIndex = positionCache.get(position);
		if (cachedIndex != null) {
			return cachedIndex;
		}

		int index;
		// Leading first with 10 leading and 3 columns: row 4 is item 4 and row 12 starts at (12 -
		// 10) * 3 + 10 = 16. Leading last with 20 trailing in 7 rows: row 2 starts at 6 and row 7
		// is item 20.
		if (isLeadingFirst()) {
			if (position < getCachedLeadingCount()) {
				index = position;
			} else {
				index = (position - getCachedLeadingCount())
						* getCachedColumnCount() + getCachedLeadingCount();
			}
		} else {
			if (position < getCachedTrailingRowCount()) {
				index = position * getCachedColumnCount();
			} else {
				index = getCachedTrailingCount()
						+ (position - getCachedTrailingRowCount());
			}
		}
		positionCache.put(position, index);
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == TYPE_LEADING) {
			convertView = getLeadingView(getCellIndex(position), convertView,
					parent);
		} else if (viewType == TYPE_TRAILING) {
			if (convertView == null) {
				LinearLayout ll = new LinearLayout(context);
				convertView = ll;
				ll.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				fillRow(ll, position, parent);
			} else {
				int rowSpan = getRowSpan(position);
				LinearLayout ll = (LinearLayout) convertView;
				// A recycled row with a different cell count, such as a short last row, is emptied
				// and rebuilt; otherwise each child is passed back to getTrailingView as its
				// convertView.
				if (ll.getChildCount() != rowSpan) {
					ll.removeAllViews();
					fillRow(ll, position, parent);
				} else {
					for (int i = 0; i < rowSpan; ++i) {
						View v = getTrailingView(getCellIndex(position) + i,
								ll.getChildAt(i), parent);
						applyLayoutParams(v, i);
						ll.removeViewAt(i);
						ll.addView(v, i);
					}
				}
			}
		}
		return convertView;
	}

	private void fillRow(LinearLayout ll, int position, ViewGroup parent) {
		int rowSpan = getRowSpan(position);
		for (int i = 0; i < rowSpan; ++i) {
			View v = getTrailingView(getCellIndex(position) + i, null, parent);
			applyLayoutParams(v, i);
			ll.addView(v);
		}
	}

	private void applyLayoutParams(View v, int index) {
		// Views from getTrailingView must carry LinearLayout.LayoutParams or none, since existing
		// params are cast to that type.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(getCellWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = getCellWidth();
		}
		// The horizontal gap goes left of every cell but the first, so a full row of n cells has n
		// - 1 gaps, matching the sum in getCellWidth.
		if (index >= 1) {
			lp.leftMargin = getCachedHorizontalGap();
		}
		// The bottom margin is set only for a positive vertical gap, so a zero gap leaves any
		// bottom margin already in the params.
		if (getCachedVerticalGap() > 0) {
			lp.bottomMargin = getCachedVerticalGap();
		}
		v.setLayoutParams(lp);
	}

	@Override
	public boolean isLeadingFirst() {
		return true;
	}
}
