package com.bralefen.views.listview.gridpinned;

import android.view.View;
import android.view.ViewGroup;

/**
 * A sectioned list whose section children are laid out as grid cells in rows of column-count cells.
 */
public interface PinnedGrid {

	/** 该分组的格子总数 */
	int getGridCount(int sectionPosition);

	Object getGridItem(int sectionPosition, int gridPosition);

	View getGridView(int sectionPosition, int gridPosition, View convertView, ViewGroup parent);

	/** 每行的列数 */
	int getColumnCount();

	/** 内容区宽度, 列宽由它算出 */
	int getContentViewWidth();

	int getColumnWidth();

	int getPaddingLeft();

	int getPaddingRight();

	int getHorizontalSpacing();

	int getVerticalSpacing();
}
