/*
 * Turns plain clicks into a double-click callback, firing onDoubleClick when two clicks come less
 * than 500 ms apart.
 */
package com.bralefen.base;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

	long lastClickTime = 0;

	int clickState = 0;

	@Override
	public void onClick(View v) {
		if (clickState==0) {
			lastClickTime = System.currentTimeMillis();
			clickState=1;

		} else if (clickState==1) {
			long clickTime = System.currentTimeMillis();
			// Clicks at 1000 and 1400 ms are 400 ms apart and fire; clicks at 1000 and 1600 ms are
			// not, so the 1600 ms click becomes the new first click.
			if (clickTime - lastClickTime < 500) {
				onDoubleClick(v);
				clickState = 0;
				lastClickTime=0;
			} else {
				clickState =1;
				lastClickTime = clickTime;
			}
		}

	}

	public abstract void onDoubleClick(View v);

}
