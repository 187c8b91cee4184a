/*
 * Text view that applies the typeface from GlobalFunctions.getNumberTypeface in every constructor.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;

/**
 * 抢人红包的滚动数字文字的view
 */
public class RedPacketNumberTextView extends TextView {

	public RedPacketNumberTextView(Context context) {
		super(context);
		applyFont();
	}

	public RedPacketNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public RedPacketNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyFont();
	}

	private void applyFont() {
		// Layout editors run views with isInEditMode true, and the font lookup is skipped there so
		// previews still render.
		if (isInEditMode()) {
			return;
		}
		setTypeface(GlobalFunctions.getNumberTypeface());
	}

}
