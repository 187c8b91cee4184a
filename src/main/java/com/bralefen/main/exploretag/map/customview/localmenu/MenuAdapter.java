/*
 * Feeds the region popup's ListView from a list of Option objects. Each row shows the option's
 * display name, wrapped in a local label when isLocal is set, and copies the selected flag onto
 * the row's text and icon.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private List<Option> options = new ArrayList<Option>();
	private LayoutInflater inflater;

	public MenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live internal list; MapOptionMenu sorts and reorders it in place, then calls
	 * notifyDataSetChanged.
	 */
	public List<Option> getOptions() {
		return options;
	}

	/**
	 * Ignores a null or empty list and keeps the current options; otherwise it copies the entries
	 * into the internal list.
	 */
	public void setOptions(List<Option> options) {
		if (options != null && options.size() > 0) {
			this.options.clear();
			this.options.addAll(options);
		}
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows inflate views and create a ViewHolder; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fz, parent, false);
			holder = new ViewHolder();
			holder.container = convertView.findViewById(R.id.rs);
			holder.nameView = (TextView) convertView.findViewById(R.id.rt);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ru);
			holder.iconView.setImageResource(R.drawable.lk);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Option option = options.get(position);
		// Local rows format the display name into the R.string.dx resource.
		if(option.isLocal){
			holder.nameView.setText(StringUtils.getAppString(R.string.dx, new Object[]{option.displayName}));
		}else{
			holder.nameView.setText(option.displayName);
		}
		holder.nameView.setTextColor(holder.nameView.getContext().getResources()
				.getColorStateList(R.color.cD));
		holder.iconView.setImageResource(R.drawable.lk);
		// The selected state picks the color from the state list set above and the icon's selected
		// look.
		holder.iconView.setSelected(option.selected);
		holder.nameView.setSelected(option.selected);
		return convertView;
	}

	static class ViewHolder {
		View container;
		TextView nameView;
		ImageView iconView;
	}
}
