package com.bralefen.wheel.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;
	
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;
	
	// Values
	private int minValue;
	private int maxValue;
	
	// format
	private String format;
	
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/**
	 * Constructor 
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside 0 to count-1 yields null instead of a value beyond the range.
		if (index >= 0 && index < getItemsCount()) {
			// The item text is minValue + index. For example, min 1 and index 4 give 5, or "05"
			// with the format "%02d".
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}
	
	@Override
	public int getItemsCount() {
		// Both bounds are included, so the defaults 0 to 9 give 10 items. If maxValue < minValue,
		// the count is zero or negative.
		return maxValue - minValue + 1;
	}
}
