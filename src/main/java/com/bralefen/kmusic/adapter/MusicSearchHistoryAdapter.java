/*
 * Shows the stored search history as a list with one extra row at the end that clears it. The list
 * is read from HistoryDataController when the adapter is built and read again after each addition.
 * Tapping a history row runs that keyword through the search view, copies it into the fragment's
 * keyword field and records it again. Tapping the last row empties the shown list, refreshes it
 * and then clears storage.
 */
package com.bralefen.kmusic.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.kmusic.helper.HistoryDataController;
import com.bralefen.kmusic.view.MusicSearchView;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchHistoryAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_CLEAR = 1;
	private static int viewTypeCount = 2;

	private static final String historyListKey = "history_list";

	/**
	 * Holds whatever the controller last returned; getCount and getView both index into it.
	 */
	private List<String> historyList = new ArrayList<String>();

	private SearchFragment fragment = null;
	private MusicSearchView searchView;

	public MusicSearchHistoryAdapter(SearchFragment fragment, MusicSearchView searchView) {
		this.fragment = fragment;
		this.searchView = searchView;
		loadHistory();
	}

	private void loadHistory() {
		historyList = HistoryDataController.getHistory();
	}

	/**
	 * Writes through the controller and then reloads the whole list, so the rows follow the stored
	 * order instead of a local append.
	 */
	public void addHistory(String title) {
		HistoryDataController.addHistory(title);
		historyList = HistoryDataController.getHistory();
		notifyDataSetChanged();
	}

	/**
	 * The rows disappear at once through notifyDataSetChanged, before the stored history is
	 * cleared.
	 */
	public void clearHistory() {
		historyList.clear();
		notifyDataSetChanged();

		HistoryDataController.clearHistory();
	}

	@Override
	public int getItemViewType(int position) {
		// Only a position past the last history entry is the clear row. With 3 entries getCount is
		// 4, so position 3 (greater than 2) gives TYPE_CLEAR and positions 0 to 2 give TYPE_ITEM.
		if (position > 0) {
			if (historyList.size() > 0) {
				if (position > historyList.size() - 1) {
					return TYPE_CLEAR;
				}
			}
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Both view types are always exposed, since the list reads this count only when the adapter is set.
		return viewTypeCount;
	}

	@Override
	public int getCount() {
		if (historyList == null) {
			return 0;
		} else if (historyList.size() == 0) {
			return 0;
		}

		// one extra row at the end for the clear-history entry
		return historyList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		int viewType = getItemViewType(position);
		// ListView recycles views per view type, so a recycled convertView already has the layout
		// and holder for this viewType.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (viewType) {
				case TYPE_ITEM:
					convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_music_history_list, null);
					holder.titleView = (TextView) convertView.findViewById(R.id.item_music_search_title);
					break;
				case TYPE_CLEAR:
					convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kitem_music_history_clear_list, null);
					holder.titleView = (TextView) convertView.findViewById(R.id.item_music_search_title);
					break;
			}
			// Inflating with a null parent leaves the row without list layout params, so the 45 dp
			// height is set here.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = dpToPx(45);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (viewType) {
			case TYPE_ITEM:
				final String historyItem = historyList.get(position);
				holder.titleView.setText(historyItem);
				// The listener is reattached on every bind so a recycled row acts on the text it
				// shows now, not on its earlier text.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchView.searchKeyword(historyItem);
						fragment.keywordEdit.setText(historyItem);
						addHistory(historyItem);
					}
				});
				break;
			case TYPE_CLEAR:
				String title = fragment.getString(R.string.music_clear_history);
				holder.titleView.setText(title);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearHistory();
					}
				});
				break;
		}
		return convertView;
	}

	public class ViewHolder {
		TextView titleView;
	}

	/**
	 * Converts using the app's display density and truncates the result, e.g. 45 dp at density 2.0
	 * is 90 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
	}

	public void release() {

	}

}
