package com.bralefen.views.expandlistview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two-level adapter of an expandable list: groups, each with its child rows.
 */
public abstract class BaseExpandListAdapter {

	private final Context mContext;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public BaseExpandListAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract int getGroupCount();

	public abstract int getChildCount(int groupPosition);

	public abstract boolean hasChildren(int groupPosition);

	public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

	public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
}
