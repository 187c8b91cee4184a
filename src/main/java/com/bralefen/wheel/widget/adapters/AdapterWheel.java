/*
 * Turns a WheelAdapter into a text adapter. Item count and item text are read from the wrapped
 * adapter on every call.
 */
package com.bralefen.wheel.widget.adapters;

import android.content.Context;

import com.bralefen.wheel.widget.WheelAdapter;

/**
 * Text adapter that takes its items from a WheelAdapter
 */
public class AdapterWheel extends AbstractWheelTextAdapter {
	/**
	 * Not null-checked; getItemsCount and getItemText call it directly.
	 */
	private WheelAdapter wheelAdapter;

	public AdapterWheel(Context context, WheelAdapter adapter) {
		super(context);
		wheelAdapter = adapter;
	}

	public WheelAdapter getWheelAdapter() {
		return wheelAdapter;
	}

	@Override
	public int getItemsCount() {
		return wheelAdapter.getItemsCount();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return wheelAdapter.getItem(index);
	}
}
