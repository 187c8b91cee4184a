/*
 * Shows 100 titled sections of 30 text cells each in a pinned-header refresh list, with each
 * section's cells laid out six to a row. onCreate builds the list, adds a plain text header above
 * it, attaches the adapter and a section click listener, then fills the shared list and notifies
 * the adapter. The adapter answers every count, title and cell text by indexing into that list. It
 * builds section and cell views as TextViews, reusing a recycled view when one is passed in.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.baseui.R;
import com.bralefen.views.listview.gridpinned.BasePinnedGridAdapter;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ListGridPinnedActivity extends Activity {
	private static final int COLUMN_COUNT = 6;
	private static final int HORIZONTAL_SPACING = 2;
	private static final int VERTICAL_SPACING = 2;

	private PinnedHeaderRefreshListView listView = null;
	private MyAdapter adapter = null;
	/**
	 * Each entry is one section: the adapter's section count is the size of this list, and a
	 * section's cell count is the size of that entry's data.
	 */
	private List<ItemData> list = new ArrayList<ItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		listView = new PinnedHeaderRefreshListView(this);
		listView.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		listView.setSelector(android.R.color.transparent);// 清除点击效果
		listView.setDividerHeight(0);
		listView.setHeaderIsTranslucent(false);
		setContentView(listView);
		TextView headerView = getChildTextView();
		headerView.setText("header");
		listView.addHeaderView(headerView);

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnPinnedItemClickListener(new PinnedHeaderRefreshListView.OnPinnedItemClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int sectionPosition, long id)
            {
                // Shows the zero-based section index, not the section title.
                Toast.makeText(getApplicationContext(), "分组" + sectionPosition, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int sectionPosition, int itemPosition, long id)
            {

            }
        });
		
		for (int i = 0; i < 100; i++) {
			ItemData item = new ItemData();
			item.title = "分组" + i;
			item.data = new ArrayList<String>();
			for (int j = 0; j < 30; j++) {
				// The cell text contains a line break, so each cell shows two lines, the section
				// label above the item label.
				item.data.add("分组" + i + "\n子项" + j);
			}
			list.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the black-backed, white-text view used for section headers; its width fills the list
	 * and its height wraps the text.
	 */
	private TextView getHeaderTextView() {
		TextView tx = new TextView(this);
		tx.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tx.setBackgroundColor(Color.parseColor("#000000"));
		tx.setPadding(30, 30, 30, 30);
		tx.setTextColor(getResources().getColor(android.R.color.white));
		return tx;
	}

	/**
	 * Builds the white-backed view that is used here only for the single list header added in
	 * onCreate.
	 */
	private TextView getChildTextView() {
		TextView tx = new TextView(this);
		tx.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tx.setBackgroundColor(getResources().getColor(android.R.color.white));
		tx.setPadding(30, 30, 30, 30);
		tx.setTextColor(getResources().getColor(android.R.color.black));
		return tx;
	}

	private class MyAdapter extends BasePinnedGridAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getSectionCount() {
			return list.size();
		}

		@Override
		public Object getSectionItem(int sectionPosition) {
			return list.get(sectionPosition).title;
		}

		@Override
		public View getSectionView(int sectionPosition, View convertView,
				ViewGroup parent) {
			View view = null;
			TextView textView;
			if (convertView == null) {
				textView = getHeaderTextView();
				view = textView;
			} else {
				textView = (TextView) convertView;
				view = convertView;
			}
			// This runs for both new and recycled views, so a reused header always shows the title
			// of the section it is now bound to.
			textView.setText(getSectionItem(sectionPosition).toString());

			return view;
		}

		@Override
		public int getGridCount(int sectionPosition) {
			// With 30 cells and six columns, each section takes five rows of six.
			return list.get(sectionPosition).data.size();
		}

		@Override
		public Object getGridItem(int sectionPosition, int gridPosition) {
			return list.get(sectionPosition).data.get(gridPosition);
		}

		@Override
		public View getGridView(int sectionPosition, int gridPosition,
				View convertView, ViewGroup parent) {
			View view = null;
			TextView textView;
			if (convertView == null) {
				textView = new TextView(ListGridPinnedActivity.this);
				// New cells are square, using the column width from the base adapter for both
				// sides; the size is set once at creation and is kept when the view is reused.
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						getColumnWidth(), getColumnWidth()));
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(android.R.color.darker_gray);
				textView.setTextColor(Color.parseColor("#666666"));
				view = textView;
			} else {
				textView = (TextView) convertView;
				view = convertView;
			}
			// Set on every bind, this background replaces the gray one given at creation, for both
			// new and reused cells.
			textView.setBackgroundResource(R.drawable.aS);
			textView.setText(getGridItem(sectionPosition, gridPosition)
					.toString());

			return view;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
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
		public boolean isSectionChildVisible(int sectionPosition) {
			// Every section reports its cells as visible.
			return true;
		}

	}

	/**
	 * Plain holder for one section: its title and the cell texts shown under it.
	 */
	public static class ItemData {
		public String title;
		public ArrayList<String> data;
	}
}
