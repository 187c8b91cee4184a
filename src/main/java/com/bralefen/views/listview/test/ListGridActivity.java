/*
 * Shows a pull-to-refresh list whose adapter lays out the shared integer list as a grid of three
 * columns. onCreate builds the list, attaches the adapter and fills the list with 10000 values.
 * The adapter reads that same list for its count, so each change to it is followed by
 * notifyDataSetChanged. A header refresh swaps the contents for 100 values, and a footer refresh
 * appends 39 more after a delay; each then tells the list view that its refresh has finished.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListGridActivity extends Activity implements
		RefreshAbsListView.OnRefreshListener {
	private static final String TAG = "ListGridActivity";
	private RefreshListView listview = null;
	private MyBaseGridAdapter adapter = null;
	/**
	 * Backing data for the adapter, which reads only its size through getGridCount; getGridItem
	 * returns the position itself, not the stored value.
	 */
	private List<Integer> list = new ArrayList<Integer>();

	private static final int COLUMN_COUNT = 3;
	private static final int HORIZONTAL_SPACING = 2;
	private static final int VERTICAL_SPACING = 2;
	private static final int PADDING_LEFT = 2;
	private static final int PADDING_RIGHT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new RefreshListView(this);
		setContentView(listview);
		listview.setSelector(android.R.color.transparent);// 清楚点击背景
		listview.setBackgroundResource(android.R.color.white);
		listview.setDividerHeight(0);
		// The side padding uses the same constants the adapter reports from getPaddingLeft and
		// getPaddingRight, so the list and the adapter work from the same inset.
		listview.setPadding(PADDING_LEFT, 2, PADDING_RIGHT, 2);
		listview.setOnRefreshListener(this);

		adapter = new MyBaseGridAdapter(this);
		listview.setAdapter(adapter);

		for (int i = 0; i < 10000; i++) {
			list.add(i);
		}
		adapter.notifyDataSetChanged();
	}

	private class MyBaseGridAdapter extends BaseGridAdapter {

		public MyBaseGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getGridView(int position, View gridView, ViewGroup parent) {
			return null;
		}

		@Override
		public int getGridCount() {
			return list.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getGridItem(int position) {
			return position;
		}

		@Override
		public int getHorizontalSpacing() {
			return HORIZONTAL_SPACING;
		}

		@Override
		public int getVerticalSpacing() {
			return VERTICAL_SPACING;
		}

		@Override
		public int getPaddingLeft() {
			return PADDING_LEFT;
		}

		@Override
		public int getPaddingRight() {
			return PADDING_RIGHT;
		}

	}

	@Override
	public void headerRefresh() {
		List<Integer> templist = new ArrayList<Integer>();
		for (int i = 0; i < 100; i++) {
			templist.add(i);
		}
		// Whatever its previous size, the list ends with exactly 100 values, 0 to 99.
		list.clear();
		list.addAll(templist);
		adapter.notifyDataSetChanged();
		listview.setHeaderRefreshFinish(true);
	}

	/**
	 * Created along with the activity, so the posted work runs on the thread that built it, the
	 * same one that touches the list and adapter.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void footerRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int count = list.size();
				// Numbering continues from the current size: with 100 values, this adds 100 to 138
				// and leaves 139.
				for (int i = count; i < count + 39; i++) {
					list.add(i);
				}
				adapter.notifyDataSetChanged();
				listview.setFooterRefreshFinish();
			}
		}, 500);
	}

}
