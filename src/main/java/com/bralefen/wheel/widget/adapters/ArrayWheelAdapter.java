package com.bralefen.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel rows from an array, each row the item's text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	/** Replaces the items; the wheel shows them after invalidateWheel. */
	public void setItems(T[] items) {
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (items != null && index >= 0 && index < items.length) {
			T item = items[index];
			return item == null ? "" : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}
}
