/*
 * Backs the search results with the same row structure as PhoneNumberAdapter, reusing its holder
 * type but inflating a different row layout. Unlike that adapter, setItems accepts an empty list,
 * so results can shrink to nothing, and only null is ignored. clear empties the rows outright.
 * Initials are shown as given, with no star substitution.
 */
package com.bralefen.phonenumber.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.phonenumber.OnClickCallbackListener;
import com.bralefen.phonenumber.model.PhoneNumberBean;

import java.util.ArrayList;

public class PhoneNumberSearchAdapter extends BaseAdapter {

	private ArrayList<PhoneNumberBean> items = new ArrayList<PhoneNumberBean>();
	/**
	 * The holder is the other adapter's type, and getView casts recycled tags back to that same
	 * type.
	 */
	private PhoneNumberAdapter.PhoneHolder holder;
	private Context context;
	private PhoneNumberSearchAdapterOnclickListener clickListener;
	private OnClickCallbackListener callback = null;

	public PhoneNumberSearchAdapter(Context c,OnClickCallbackListener callback) {
		this.context = c;
		this.callback = callback;
	}

	/**
	 * An empty list is accepted here, so a search with no matches shows no rows.
	 */
	public void setItems(ArrayList<PhoneNumberBean> items) {
		if (items == null) {
			return;
		}
		if (this.items == null) {
			this.items = new ArrayList<PhoneNumberBean>();
		}
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new PhoneNumberAdapter.PhoneHolder();
			convertView = LinearLayout.inflate(context, R.layout.iJ, null);
			holder.initialView = (TextView) convertView.findViewById(R.id.Ep);
			holder.nameView = (TextView) convertView.findViewById(R.id.Er);
			clickListener = new PhoneNumberSearchAdapterOnclickListener();
			holder.codeView = (TextView) convertView.findViewById(R.id.Eq);
			convertView.setTag(holder);
			convertView.setTag(R.id.Er, clickListener);
		} else {
			holder = (PhoneNumberAdapter.PhoneHolder) convertView.getTag();
			clickListener = (PhoneNumberSearchAdapterOnclickListener) convertView.getTag(R.id.Er);
		}

		if (clickListener != null) {
			// The position is rebound on each bind so that a reused row reports the bean it
			// currently displays.
			clickListener.setPosition(position);
			holder.nameView.setOnClickListener(clickListener);
		}

		PhoneNumberBean bean = items.get(position);
		if (bean.isShowPY) {
			holder.initialView.setVisibility(View.VISIBLE);
		} else {
			holder.initialView.setVisibility(View.GONE);
		}
		// A star initial is shown literally here, with no substitution.
		holder.initialView.setText(bean.initial);
		holder.nameView.setText(bean.zh);
		holder.codeView.setText(bean.codes);
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class PhoneHolder {
		public TextView initialView;
		public TextView nameView;
		public TextView codeView;
	}
	
	public class PhoneNumberSearchAdapterOnclickListener implements View.OnClickListener {

		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		} 

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Er:
				if (callback != null) {
					// The position is looked up in the current items when tapped, so it has to
					// stay in range after setItems or clear shrink the list.
					callback.onPhoneNumberClick(items.get(position), position, 2);
				}
				break;
			}
		}
		
	}
}
