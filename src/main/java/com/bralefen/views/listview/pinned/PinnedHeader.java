package com.bralefen.views.listview.pinned;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list of sections, each a header followed by its items, whose current header stays pinned at
 * the top of PinnedHeaderRefreshListView.
 */
public interface PinnedHeader {

	int getCount();

	int getSectionCount();

	int getItemCountInSection(int section);

	boolean isSectionChildVisible(int section);

	boolean isSectionHeader(int position);

	int getSectionPosition(int position);

	int getItemPositionInSection(int position);

	Object getSectionItem(int section);

	Object getChildItem(int section, int position);

	int getSectionViewType(int section);

	int getSectionChildViewType(int section, int position);

	View getSectionView(int section, View convertView, ViewGroup parent);

	View getSectionViewCache(int section, View convertView, ViewGroup parent);

	View getItemView(int section, int position, View convertView, ViewGroup parent);
}
