/*
 * Red packet graphic whose amount text is sized and placed by the number of digits it shows.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class RedPacketView extends RelativeLayout {
	Context context;

	ImageView backgroundImage;
	TextView amountView;

	public RedPacketView(Context context) {
		this(context, null);
	}

	public RedPacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating with this as root and attach set to true makes the layout's views children of
		// this RelativeLayout, so findViewById can find them.
		LayoutInflater.from(context).inflate(R.layout.red_packet_anim, this, true);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		amountView = (TextView) findViewById(R.id.redpacket_amount);
		LivingLog.e("jialiwei-hj", "RedPacketView: " + (amountView == null));
	}


	/**
	 * Clamps to 1..9999, then uses 16sp with a 3dp bottom margin for one digit, and 14/4, 12/5 and
	 * 10/6 for two to four digits; e.g. 0 shows 1 at 16sp and 12345 shows 9999 at 10sp.
	 */
	public void setAmount(int amount) {
		if (amount <= 0) amount = 1;
		if (amount > 9999) amount = 9999;
		String key = String.valueOf(amount);
		int length = key.length();
		int textSize = 10;
		int marginbottom = 4;
		if (length == 1) {
			textSize = 16;
			marginbottom = 3;
		} else if (length == 2) {
			textSize = 14;
		} else if (length == 3) {
			textSize = 12;
			marginbottom = 5;
		} else if (length == 4) {
			marginbottom = 6;
		}
		amountView.setTextSize(textSize);
		// The cast needs amountView's parent to supply RelativeLayout params.
		LayoutParams layoutParams = (LayoutParams) amountView.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(marginbottom));
			amountView.setLayoutParams(layoutParams);
		}
		amountView.setText(String.valueOf(amount));
	}
}
