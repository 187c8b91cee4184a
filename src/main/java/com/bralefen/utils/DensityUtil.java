package com.bralefen.utils;

import android.content.Context;

/** dp to px conversions, under the names that the callers use. */
public class DensityUtil {

	public static int dip2px(float dp) {
		return DisplayUtils.dip2px(dp);
	}

	public static int dip2px(Context context, float dp) {
		return DisplayUtils.dip2px(context, dp);
	}

	public static int dp2px(float dp) {
		return DisplayUtils.dip2px(dp);
	}

	public static int dpToPx(float dp) {
		return DisplayUtils.dip2px(dp);
	}

	public static int dpToPx(Context context, float dp) {
		return DisplayUtils.dip2px(context, dp);
	}

	public static int dipToPx(float dp) {
		return DisplayUtils.dip2px(dp);
	}
}
