/*
 * Backs the main region list. Each row shows an initial header, a name and a code, and the header
 * is visible only for beans flagged isShowPY. Rows are recycled with a holder and a click
 * listener, both stored as view tags. getView re-points the listener at the current position, so a
 * tap on the name reports the bean at that row to the callback with type 2.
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
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;

public class PhoneNumberAdapter extends BaseAdapter {

	/**
	 * The adapter owns a copy of the list, so later changes to the caller's list don't show until
	 * setItems is called again.
	 */
	private ArrayList<PhoneNumberBean> items = new ArrayList<PhoneNumberBean>();
	private PhoneHolder holder;
	private Context context;
	private PhoneListAdapterOnclickListener clickListener;
	private OnClickCallbackListener callback = null;

	public PhoneNumberAdapter(Context c,OnClickCallbackListener callback) {
		this.context = c;
		this.callback = callback;
	}

	/**
	 * A null or empty list is ignored, which leaves the previous rows on screen rather than
	 * clearing them.
	 */
	public void setItems(ArrayList<PhoneNumberBean> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		if (this.items == null) {
			this.items = new ArrayList<PhoneNumberBean>();
		}
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the bean; read rows through items by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new PhoneHolder();
			convertView = LinearLayout.inflate(context, R.layout.iF, null);
			holder.initialView = (TextView) convertView.findViewById(R.id.Ep);
			holder.nameView = (TextView) convertView.findViewById(R.id.Er);
			clickListener = new PhoneListAdapterOnclickListener();
			holder.codeView = (TextView) convertView.findViewById(R.id.Eq);
			convertView.setTag(holder);
			// The listener is keyed by the name view's id so that it lives alongside the holder
			// kept in the default tag.
			convertView.setTag(R.id.Er, clickListener);
		} else {
			holder = (PhoneHolder) convertView.getTag();
			clickListener = (PhoneListAdapterOnclickListener) convertView.getTag(R.id.Er);
		}

		// Setting the position on every bind keeps a recycled row's listener pointing at the row
		// it now shows rather than the one it was created for.
		if (clickListener != null) {
			clickListener.setPosition(position);
			holder.nameView.setOnClickListener(clickListener);
		}

		PhoneNumberBean bean = items.get(position);
		if (bean.isShowPY) {
			holder.initialView.setVisibility(View.VISIBLE);
		} else {
			holder.initialView.setVisibility(View.GONE);
		}
		// The star initial marks beans made by PhoneNumberBean.getPhoneNumberBean; their header
		// shows a string resource instead of the symbol.
		if ("\u2606".equals(bean.initial)) {
			holder.initialView.setText(StringUtils.getFormattedString(R.string.bY));
		}else{
			holder.initialView.setText(bean.initial);
		}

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
	
	public class PhoneListAdapterOnclickListener implements View.OnClickListener {

		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		} 


		@Override
		public void onClick(View v) {
			// Only the name view is given this listener, so only its id is handled.
			switch (v.getId()) {
			case R.id.Er:
				if (callback != null) {
					LivingLog.logWarn("qqqqqq", "position=="+position);
					callback.onPhoneNumberClick(items.get(position), position, 2);
				}
				break;
			}
		}
		
	}
}
