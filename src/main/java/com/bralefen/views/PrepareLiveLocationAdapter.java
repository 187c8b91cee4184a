/*
 * Builds a two-level list for BaseExpandListAdapter: provinces are the groups and their cities are
 * the children. A group row shows an expand arrow when its province has cities, and a select icon
 * when it has none. Both kinds of row are marked selected by comparing names against the
 * selectedLocation string, which setSelectedLocation replaces without redrawing. Rows are recycled
 * through holders stored in each view's tag.
 */
package com.bralefen.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.me.dialog.CityModel;
import com.bralefen.me.dialog.ProvinceModel;
import com.bralefen.views.expandlistview.BaseExpandListAdapter;

import java.util.List;

public class PrepareLiveLocationAdapter extends BaseExpandListAdapter {

	private List<ProvinceModel> provinces;
	private ParentViewHolder parentHolder;
	private ChildViewHolder childHolder;
	/**
	 * Must be non-null before any row is bound, because isSelected calls startsWith on it
	 * directly.
	 */
	private String selectedLocation;

	public PrepareLiveLocationAdapter(Context _activity,
			List<ProvinceModel> dataList, String selectedLocation) {
		super(_activity);
		this.provinces = dataList;
		this.selectedLocation = selectedLocation;
	}

	public void setSelectedLocation(String selectedLocationStr) {
		selectedLocation = selectedLocationStr;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups. The other methods index provinces directly and rely
		// on it being non-null once groups exist.
		return provinces != null ? provinces.size() : 0;
	}

	@Override
	public int getChildCount(int groupPosition) {

		List<CityModel> cities = provinces.get(groupPosition).getCityList();

		// A province whose city list is null is treated like one with an empty list.
		return cities != null ? cities.size() : 0;
	}

	public ProvinceModel getProvince(int groupPosition) {
		return provinces.get(groupPosition);
	}

	@Override
	public boolean hasChildren(int groupPosition) {
		// True only when the city list is non-null and not empty. getGroupView uses this to choose
		// between the arrow and the select icon.
		return provinces.get(groupPosition).getCityList() == null ? false : provinces
				.get(groupPosition).getCityList().size() == 0 ? false : true;

	}

	@Override
	public View getGroupView(int groupPosition, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			parentHolder = new ParentViewHolder();
			convertView = LayoutInflater
					.from(getContext())
					.inflate(
							R.layout.prepare_live_location_item_parent,
							parent, false);

			parentHolder.title = (TextView) convertView.findViewById(R.id.title);
			parentHolder.arrow = (ImageView) convertView
					.findViewById(R.id.arrow_image);

			// The colour state list is applied once, at inflation. After that the text colour
			// follows the row's selected flag, which is set on every bind.
			parentHolder.title.setTextColor(parentHolder.title.getResources()
					.getColorStateList(
							R.color.location_text_color_bingbing));
			convertView.setTag(parentHolder);
		} else {
			parentHolder = (ParentViewHolder) convertView.getTag();
		}

		String title = provinces.get(groupPosition).getName();
		parentHolder.title.setText(title);
		// A province with cities is never drawn as selected. A province without cities is selected
		// when selectedLocation starts with its name.
		if (hasChildren(groupPosition)) {
			parentHolder.arrow
					.setImageResource(R.drawable.location_expand_expanded);
			convertView.setSelected(false);
		} else {
			parentHolder.arrow
					.setImageResource(R.drawable.location_item_select_icon_bingbing);
			convertView.setSelected(isSelected(title, null));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = LayoutInflater
					.from(getContext())
					.inflate(
							R.layout.prepare_live_location_item_child,
							parent, false);

			childHolder.title = (TextView) convertView.findViewById(R.id.title);
			childHolder.icon = (ImageView) convertView
					.findViewById(R.id.icon_image);
			childHolder.icon
					.setImageResource(R.drawable.location_item_select_icon_bingbing);
			childHolder.title.setTextColor(childHolder.title.getResources()
					.getColorStateList(
							R.color.location_text_color_bingbing));
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		String parentTitle = provinces.get(groupPosition).getName();
		// Expects getCityList() to be non-null and to hold this index for any group that has child
		// rows.
		String title = provinces.get(groupPosition).getCityList().get(childPosition).getName();
		childHolder.title.setText(title);
		// A city row is selected when selectedLocation starts with the province name and also
		// contains the city name anywhere.
		convertView.setSelected(isSelected(parentTitle, title));
		return convertView;
	}

	/**
	 * Takes the province name as parent and the city name as child; a null or empty child means
	 * only the prefix is tested. Example: with selectedLocation "PC", parent "P" and child "C"
	 * gives true, child "D" gives false, and an empty parent always gives false.
	 */
	private boolean isSelected(String parent, String child) {
		if (TextUtils.isEmpty(parent)) {
			return false;
		}
		if (selectedLocation.startsWith(parent)) {
			if (TextUtils.isEmpty(child)) {
				return true;
			}
			if (selectedLocation.contains(child)) {
				return true;
			}

		}
		return false;
	}

	static class ParentViewHolder {
		TextView title;
		ImageView arrow;
	}

	static class ChildViewHolder {
		TextView title;
		ImageView icon;
	}

}
