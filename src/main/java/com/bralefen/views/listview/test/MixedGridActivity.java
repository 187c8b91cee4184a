/*
 * Demo screen that shows a MixedGridAdapter in a pull-to-refresh list: each refresh flips whether
 * the 10 leading items come before or after the 20 grid items and then notifies the adapter. With
 * 3 columns the list has 10 + 7 = 17 rows, and each cell shows its item index from getEntry.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.mixedgrid.MixedGridAdapter;

public class MixedGridActivity extends Activity implements RefreshAbsListView.OnRefreshListener {
	private RefreshListView listView = null;
	private MyAdapter gridAdapter = null;
	/**
	 * Starts false, so the grid rows come first until the first refresh.
	 */
	private boolean leadingFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new RefreshListView(this);
		setContentView(listView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		gridAdapter = new MyAdapter(this);
		listView.setAdapter(gridAdapter);
		listView.setBackgroundResource(android.R.color.white);
		listView.setOnRefreshListener(this);
		listView.setSelector(android.R.color.transparent);
	}

	@Override
	public void onRefresh() {
		leadingFirst = !leadingFirst;
		listView.setHeaderRefreshFinish(true);
		// notifyDataSetChanged also clears the adapter's cached view types and item indexes, which
		// depend on leadingFirst; without it rows would keep their old layout.
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
	}

	class MyAdapter extends MixedGridAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public Object getEntry(int position) {
			// Returns the combined item index, so leading and grid cells show the numbers
			// getCellIndex produced.
			return position;
		}

		@Override
		public boolean isLeadingFirst() {
			return leadingFirst;
		}

		@Override
		public View getLeadingView(int position, View convertView,
				ViewGroup parent) {
			TextView tv = null;
			if (convertView == null) {
				tv = new TextView(MixedGridActivity.this);
				// Leading cells are square, as wide and tall as the leading cell width.
				tv.setLayoutParams(new LinearLayout.LayoutParams(
						getLeadingCellWidth(), getLeadingCellWidth()));
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(android.R.color.darker_gray);
				tv.setTextColor(Color.parseColor("#666666"));
			} else {
				tv = (TextView) convertView;
			}
			tv.setBackgroundResource(R.drawable.avatar_7);
			tv.setText(getEntry(position).toString());
			return tv;
		}

		@Override
		public View getTrailingView(int position, View convertView,
				ViewGroup parent) {
			TextView tv = null;
			if (convertView == null) {
				tv = new TextView(MixedGridActivity.this);
				// LinearLayout params here match the cast in the adapter's applyLayoutParams,
				// which then only resets the width and margins.
				tv.setLayoutParams(new LinearLayout.LayoutParams(getCellWidth(),
						getCellWidth()));
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(android.R.color.darker_gray);
				tv.setTextColor(Color.parseColor("#666666"));
			} else {
				tv = (TextView) convertView;
			}
			tv.setBackgroundResource(R.drawable.avatar_7);
			tv.setText(getEntry(position).toString());
			return tv;
		}

		@Override
		public int getLeadingCount() {
			return 10;
		}

		@Override
		public int getTrailingCount() {
			return 20;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getHorizontalGap() {
			return 1;
		}

		@Override
		public int getVerticalGap() {
			return 1;
		}
	}
}
