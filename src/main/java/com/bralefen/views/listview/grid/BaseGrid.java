package com.bralefen.views.listview.grid;

/**
 * The row measures a grid list is laid out with: column count, the widths the cells are worked out
 * from, and the gaps between them.
 */
public interface BaseGrid {

	/** 每行的列数 */
	int getColumnCount();

	/** 屏幕宽度, 格子宽度由它算出 */
	int getScreenWidth();

	int getLeftPadding();

	int getRightPadding();

	int getHorizontalGap();

	int getVerticalGap();

	int getCellWidth();
}
