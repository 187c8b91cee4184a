/*
 * Feeds a list from an ArrayList of DialogItemData, choosing one of three row layouts by each
 * item's itemType: a first row showing the adapter's title, normal rows showing a user's avatar,
 * amount and name, and an end row with no bound data. getView reuses a recycled row only when the
 * type stored in its DialogItemView tag matches the item's type. Otherwise it builds a new row
 * through createItemView. Either way it then fills the row through bindItemView. The holder's
 * itemIndex field carries the row type, which both helper methods switch on.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DialogItemData> items;
	
	public static final int ITEM_TYPE_NORMAL=1;
	public static final int ITEM_TYPE_END=2;
	public static final int ITEM_TYPE_FIRST=3;
	
	/**
	 * Read only when a first row is bound; it stays null until setTitle is called. setTitle does
	 * not notify the list, so a header already on screen keeps its old text until it is bound
	 * again.
	 */
	String title;

	@Override
	public Object getItem(int index) {
	   return getItemData(index);
	}

	public DialogListAdapter(ArrayList<DialogItemData> items,Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setTitle(String value)
	{
		title = value;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialogItemData itemdata = getItemData(position);
		DialogItemView itemview = null;
		// A recycled row is kept only if its holder's stored type equals this item's type. For
		// example, a first row (type 3) offered for a normal item (type 1) has no avatar or
		// nameText, so it is dropped and a fresh normal row is inflated.
		if (convertView != null) {
			itemview = (DialogItemView) convertView.getTag();
			if (itemview.itemIndex != itemdata.itemType) {
				convertView = null;
			}
		}

		if (convertView == null) {
			itemview = new DialogItemView();
			itemview.itemIndex = itemdata.itemType;
			itemview.itemKind = position;
			convertView = createItemView(itemview, itemview.itemIndex);
		}

		bindItemView(itemview, itemview.itemIndex, itemdata);
		// The tag is set on every call so that the next reuse of this view can recover its holder
		// and type.
		convertView.setTag(itemview);

		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItemData(position).itemType ;
	}
	
	public DialogItemData getItemData(int index){
		return items.get(index);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Inflates the layout for the given type with no parent and caches only the child views that
	 * layout has: normal rows fill avatar, descText and nameText, first rows fill only descText,
	 * and end rows fill nothing. It returns null for a null holder or an unknown type.
	 */
	public View createItemView(DialogItemView itemview, int itemIndex) {
		if (itemview == null) {
			return null;
		}
		View convertview = null;
		switch (itemIndex) {
		case ITEM_TYPE_NORMAL: {
			convertview = inflater.inflate(R.layout.dialog_list_item_normal, null);
			itemview.avatar =(RoundedImageView) convertview.findViewById(R.id.user_head);
			itemview.descText = (TextView) convertview.findViewById(R.id.tv_num);
			itemview.nameText = (TextView) convertview.findViewById(R.id.tv_username);
		}
			break;
		case ITEM_TYPE_END: {
			convertview = inflater.inflate(R.layout.dialog_list_item_end, null);
		}
			break;
		case ITEM_TYPE_FIRST: {
			convertview = inflater.inflate(R.layout.dialog_list_item_first, null);
			itemview.descText =(TextView) convertview.findViewById(R.id.head_title);
		}
			break;
		}
		return convertview;
	}
	
	/**
	 * Does nothing for a null holder or null data. End rows and any unmatched type write nothing.
	 * Normal rows require data.user to be non-null.
	 */
	public void bindItemView(DialogItemView viewHolder, int index, DialogItemData data) {
		if (viewHolder == null || data == null) {
			return;
		}
		switch (index) {
		case ITEM_TYPE_NORMAL: {
			FrescoImageLoader.getInstance().loadImage(viewHolder.avatar, data.user.icon);
			// The user's amount is turned into text and inserted into the comment_bean_total
			// string resource, so an amount of 25 is passed as "25".
			viewHolder.descText.setText(StringUtils.getString(R.string.comment_bean_total, new Object[]{ String.valueOf(data.user.amount)}));
			viewHolder.nameText.setText(data.user.getVerifiedName());
		}
			break;
		case ITEM_TYPE_FIRST: {
			viewHolder.descText.setText(title);
		}
		break;
        default:
        break;
		}
	}
	
}
