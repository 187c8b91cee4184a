package com.bralefen.views.listview.grid;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list adapter that lays its cells out in rows: how many cells and columns there are, each cell's
 * view, and the widths and spacings the rows are measured with.
 */
public interface Grid {

	/** 格子总数 */
	int getGridCount();

	/** 每行的列数 */
	int getColumnCount();

	Object getGridItem(int position);

	View getGridView(int position, View convertView, ViewGroup parent);

	/** 内容区宽度, 列宽由它算出 */
	int getContentViewWidth();

	int getColumnWidth();

	int getPaddingLeft();

	int getPaddingRight();

	int getVerticalSpacing();

	int getHorizontalSpacing();
}
