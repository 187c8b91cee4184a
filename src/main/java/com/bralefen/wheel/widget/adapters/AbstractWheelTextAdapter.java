package com.bralefen.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters whose rows show text: a row is the item layout (a plain TextView when
 * none is set) with the item's text in its text view.
 */
public abstract class AbstractWheelTextAdapter {
	protected final Context context;
	private int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** The row of the item at index, built anew. */
	public View getItem(int index, ViewGroup parent) {
		View view;
		if (itemResource != 0) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		} else {
			TextView textView = new TextView(context);
			textView.setGravity(android.view.Gravity.CENTER);
			textView.setTextSize(18);
			textView.setPadding(0, 12, 0, 12);
			view = textView;
		}
		View textView = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
		if (textView instanceof TextView) {
			((TextView) textView).setText(getItemText(index));
		}
		return view;
	}
}
