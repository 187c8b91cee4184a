package com.bralefen.views.expandlistview;

import android.view.View;

/**
 * Called when a child row of an ExpandListView is clicked.
 */
public interface OnChildItemClickListener {
	void onChildItemClick(View view, int parentPosition, int childPosition);
}
