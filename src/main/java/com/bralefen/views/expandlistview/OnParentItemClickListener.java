package com.bralefen.views.expandlistview;

import android.view.View;

/**
 * Called when a group row of an ExpandListView is clicked.
 */
public interface OnParentItemClickListener {
	void onParentItemClick(View view, int position);
}
