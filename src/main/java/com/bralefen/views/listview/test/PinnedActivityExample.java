/*
 * Shows 100 sections of five text rows in a pinned-header refresh list, with pull-down and pull-up
 * refresh both turned on and a clickable text header above the sections. onCreate configures the
 * list, attaches ListAdapterPinned and a click listener that toasts the clicked section title or
 * row text, then fills the shared list and notifies the adapter. ListAdapterPinned answers every
 * count and text from that list and picks one of two header styles by section parity. It reuses
 * recycled views through a holder stored in each view's tag. Both refresh callbacks report
 * completion at once without changing the data.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PinnedActivityExample extends Activity implements
		RefreshAbsListView.OnRefreshListener {

	private static final int TYPE_HEADER1 = 0;
	private static final int TYPE_HEADER2 = 1;
	private static final int TYPE_ITEM1 = 2;
	private static final int TYPE_ITEM2 = 3;
	/**
	 * Section types and row types share one numbering from 0 to 3, and TYPE_COUNT, which the
	 * adapter returns from getViewTypeCount, equals the number of these constants.
	 */
	private static final int TYPE_COUNT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		listView = new PinnedHeaderRefreshListView(this);
		listView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);//清除点击效果
		listView.setDividerHeight(0);
		listView.setHeaderIsTranslucent(true);
		setContentView(listView);
		TextView headerView = getChildTextView();
		headerView.setText("header");
		// Clicks on this header show their own toast, separate from the section and row clicks
		// handled by the pinned item listener.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "header",
						Toast.LENGTH_LONG).show();
			}
		});
		listView.addHeaderView(headerView);
		listView.setHeaderIsTranslucent(true);
		mTestAdapter = new ListAdapterPinned();
		listView.setAdapter(mTestAdapter);
		listView.setOnRefreshListener(this);
		listView.setPinned(true);
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(true);
		listView.setOnPinnedItemClickListener(new PinnedHeaderRefreshListView.OnPinnedItemClickListener() {

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int sectionPosition, long id)
            {
                // mTestAdapter is typed as the base adapter, so these calls reach
                // ListAdapterPinned's overrides and read titles and row texts from the list.
                Toast.makeText(getApplicationContext(), mTestAdapter.getSectionItem(sectionPosition).toString(), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int sectionPosition, int itemPosition, long id)
            {
                Toast.makeText(getApplicationContext(),
                        mTestAdapter.getChildItem(sectionPosition, itemPosition).toString(), Toast.LENGTH_LONG).show();
            }
        });
		// The list is filled only after the adapter is attached, so notifyDataSetChanged follows
		// the loop; each section gets five rows named after its index.
		for (int i = 0; i < 100; i++) {
			ItemData item = new ItemData();
			item.title = "分组" + i;
			item.data = new ArrayList<String>();
			for (int j = 0; j < 5; j++) {
				item.data.add("分组" + i + "子项" + j);
			}
			list.add(item);
		}
		mTestAdapter.notifyDataSetChanged();
	}

	@Override
	public void headerRefresh() {
		// Nothing is reloaded here; the header refresh is reported finished straight away and the
		// data stays as it was.
		listView.setHeaderRefreshFinish(true);
	}

	@Override
	public void footerRefresh() {
		// Likewise reports the footer refresh finished without adding rows.
		listView.setFooterRefreshFinish();
	}

	/**
	 * These fields are declared after the methods, but as instance fields they are set up before
	 * onCreate runs.
	 */
	private PinnedHeaderRefreshListView listView = null;
	private PinnedHeaderFrameAdapter mTestAdapter = null;
	private List<ItemData> list = new ArrayList<ItemData>();

	/**
	 * Needs no data: the counts are fixed at 100 sections of five rows, and every text is built
	 * from its positions.
	 */
	public class SimpleListAdapterPinned extends PinnedHeaderFrameAdapter {

		@Override
		public View getSectionView(int section, View convertView,
				ViewGroup parent) {
			View view = null;
			TextView textView;
			if (convertView == null) {
				textView = getHeaderTextView();
				view = textView;
			} else {
				textView =(TextView) convertView;
				view = convertView;
			}
			textView.setText(getSectionItem(section));
			return view;
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			View view = null;
			TextView textView;
			if (convertView == null) {
				textView = getChildTextView();
				view = textView;
			} else {
				textView = (TextView)convertView;
				view = convertView;
			}
			textView.setText(getChildItem(section, position));
			return view;
		}

		@Override
		public String getSectionItem(int sectionPosition) {
			return "分组" + sectionPosition;
		}

		@Override
		public String getChildItem(int sectionPosition, int itemPosition) {
			return "分组" + sectionPosition + "子项" + itemPosition;
		}

		@Override
		public int getItemCountInSection(int sectionPosition) {
			return 5;
		}

		@Override
		public int getSectionCount() {
			return 100;
		}

		@Override
		public boolean isSectionChildVisible(int sectionPosition) {
			// Only section 5 reports its rows as not visible; every other section shows them.
			if (sectionPosition == 5) {
				return false;
			}
			return true;
		}

	}

	public static class ItemData {
		public String title;
		public ArrayList<String> data;
	}

	/**
	 * Section header for odd positions: a semi-transparent black background with white text.
	 */
	private TextView getHeaderTextView() {
		TextView tx = new TextView(this);
		tx.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tx.setBackgroundColor(Color.parseColor("#aa000000"));
		tx.setPadding(30, 30, 30, 30);
		tx.setTextColor(getResources().getColor(android.R.color.white));
		return tx;
	}

	/**
	 * Section header for even positions: a dark gray background with white text.
	 */
	private TextView getHeaderTextView1() {
		TextView tx = new TextView(this);
		tx.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tx.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		tx.setPadding(30, 30, 30, 30);
		tx.setTextColor(getResources().getColor(android.R.color.white));
		return tx;
	}

	private TextView getChildTextView() {
		TextView tx = new TextView(this);
		tx.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tx.setBackgroundColor(getResources().getColor(android.R.color.white));
		tx.setPadding(30, 30, 30, 30);
		tx.setTextColor(getResources().getColor(android.R.color.black));
		return tx;
	}

	/**
	 * Row view with a gray background and black text, created for TYPE_ITEM2.
	 */
	private TextView getChildTextView1() {
		TextView tx = new TextView(this);
		tx.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		tx.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		tx.setPadding(30, 30, 30, 30);
		tx.setTextColor(getResources().getColor(android.R.color.black));
		return tx;
	}

	/**
	 * Holders are kept in a view's tag so that a recycled view's TextView can be found without
	 * searching.
	 */
	private class HeaderHolder{
		TextView text;
	}

	private class ItemHolder{
		TextView text;
	}

	public class ListAdapterPinned extends PinnedHeaderFrameAdapter {

		@Override
		public int getSectionCount() {
			return list.size();
		}

		@Override
		public String getSectionItem(int sectionPosition) {
			return list.get(sectionPosition).title;
		}
		
		@Override
		public int getItemCountInSection(int sectionPosition) {
			return list.get(sectionPosition).data.size();
		}

		@Override
		public String getChildItem(int sectionPosition, int itemPosition) {
			return list.get(sectionPosition).data.get(itemPosition);
		}

		@Override
		public View getSectionView(int sectionPosition, View convertView,
				ViewGroup parent) {
			// Example: section 4 is even, so it gets TYPE_HEADER2 and the gray view; section 3
			// gets TYPE_HEADER1 and the black one.
			int type = getSectionViewType(sectionPosition);
			View view = null;
			HeaderHolder holder;
			if (convertView == null) 
			{
				holder = new HeaderHolder();
				if (type == TYPE_HEADER1) 
				{
					holder.text = getHeaderTextView();
					view = holder.text;
				}
				else if (type == TYPE_HEADER2) 
				{
					holder.text = getHeaderTextView1();
					view = holder.text;
				}
				view.setTag(holder);
			} 
			else 
			{
				// A recycled view already carries the holder that was set when it was created, so
				// only its text changes here.
				holder = (HeaderHolder) convertView.getTag();
				view = convertView;
			}
			holder.text.setText(getSectionItem(sectionPosition));
			return view;
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			// Every row is TYPE_ITEM1, so a new row always takes the white view.
			int type = getSectionChildViewType(section, position);
			View view = null;
			ItemHolder holder;
			if (convertView == null) 
			{
				holder = new ItemHolder();
				if (type == TYPE_ITEM1) 
				{
					holder.text =  getChildTextView();
					view = holder.text;
				}
				else if (type == TYPE_ITEM2) 
				{
					holder.text =  getChildTextView1();
					view = holder.text;
				}
				view.setTag(holder);
			} 
			else 
			{
				holder = (ItemHolder) convertView.getTag();
				view = convertView;
			}
			holder.text.setText(getChildItem(section, position));
			return view;
		}

		@Override
		public int getSectionViewType(int sectionPosition) {
			// Parity picks the header style, so neighbouring section headers alternate between
			// gray and black.
			if (sectionPosition % 2 == 0) {
				return TYPE_HEADER2;
			}
			return TYPE_HEADER1;
		}

		@Override
		public int getSectionChildViewType(int sectionPosition, int position) {
			return TYPE_ITEM1;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public boolean isSectionChildVisible(int sectionPosition) {
			return true;
		}

	}

}
