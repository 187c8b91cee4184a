/*
 * Adapter for a numeric range from minValue to maxValue, inclusive, where each item shows ten
 * times its value. It is either plain or passed through an optional format string.
 */
package com.bralefen.wheel.widget.adapters;

import android.content.Context;

public class NumericMinWheelAdapter extends AbstractWheelTextAdapter {
	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;
	private int minValue;
	private int maxValue;
	private String format;

	public NumericMinWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericMinWheelAdapter(Context context, int min, int max) {
		this (context, min, max, null);
	}

	public NumericMinWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		minValue = min;
		maxValue = max;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// Shows ten times the value: with min 0, index 3 gives "30", or String.format(format,
			// 30) when a format is set.
			return format != null ? String.format(format, value*10) : Integer.toString(value*10);
		}
		// Indexes outside the range give null instead of throwing.
		return null;
	}
	
	@Override
	public int getItemsCount() {
		// Inclusive range: min 0 and max 9 give 10 items.
		return maxValue - minValue + 1;
	}
}
