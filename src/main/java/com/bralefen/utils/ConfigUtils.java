package com.bralefen.utils;

import android.content.Context;

/** The screen's fixed bars, that state views keep clear of. */
public class ConfigUtils {

	public static int getStatusBarHeight(Context context) {
		return DisplayUtils.getStatusBarHeight(context);
	}
}
