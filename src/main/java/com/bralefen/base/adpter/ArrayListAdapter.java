/*
 * BaseAdapter backed by a List that subclasses fill with ViewHolders. getView creates a holder
 * through createViewHolder, tags the holder's view with it, reuses the tag on recycled views, and
 * binds the item at the position. setItems, addItems and clearItems change the list and then call
 * notifyDataSetChanged.
 */
package com.bralefen.base.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	public static final String TAG="ArrayListAdapter";
	
	protected List<T> items;

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be shown before setItems is called.
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// A position outside the list gives null, and that null is what bind receives.
		return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	@SuppressWarnings("unchecked")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> viewHolder;
        LivingLog.e(TAG, "getView:position:" + position);
		if (convertView == null || convertView.getTag() == null) {
			// The position is passed on as the viewType argument.
			viewHolder = createViewHolder(position, LayoutInflater.from(parent.getContext()));
			convertView = viewHolder.getView2();
			// A holder whose inflation failed has no view; then nothing is bound and an empty
			// view without a tag is returned.
			if (convertView != null) {
				convertView.setTag(viewHolder);
			}
		} else {
			// Recycled views that reach here carry the ViewHolder tag set above.
			viewHolder = (ViewHolder<T>) convertView.getTag();
		}
		if (convertView != null) {
			viewHolder.bind(getItem(position), position);
		} else {
			convertView = new View(parent.getContext());
		}
		return convertView;
	}

	public void setItems(List<T> items) {
		// The list is kept by reference, so addItems and clearItems change the caller's list too.
		this.items = items;
		notifyDataSetChanged();
	}
	
	public List<T> getItems() {
		return this.items;
	}

    public void addItems(List<T> addItems) {
        // Does nothing until setItems has given a list, and does nothing for an empty addition.
        if (Utils.isEmpty(addItems) || null == items) {
            return;
        }
        items.addAll(addItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (null != items) {
            items.clear();
            notifyDataSetChanged();
        }
    }

	/**
	 * Subclasses override this to supply a holder; the default returns null.
	 */
	public ViewHolder<T> createViewHolder(int viewType, LayoutInflater inflater) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	public interface ViewHolder<T> {

		void bind(T item, int position);

		View getView2();

	}

	public abstract static class BaseViewHolder<T> implements ViewHolder<T> {

		protected View itemView;

		public BaseViewHolder(LayoutInflater inflater) {
			// If inflation fails with an exception or OutOfMemoryError, itemView stays null and
			// getView falls back to an empty View.
			try {
				itemView = inflater.inflate(getLayoutId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			    e.printStackTrace();
            }
		}

		protected View findView(int resId) {
			// Returns null instead of throwing when inflation failed.
			return itemView == null ? null : itemView.findViewById(resId);
		}

		@Override
		public View getView2() {
			return itemView;
		}

		public abstract int getLayoutId();
	}

}
