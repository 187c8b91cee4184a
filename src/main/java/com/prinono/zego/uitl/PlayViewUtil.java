/*
 * Static sizing helpers based on the application context's display metrics. They return screen
 * width and height in pixels and convert between dp and px, rounded to the nearest whole unit.
 */
package com.prinono.zego.uitl;

import android.content.res.Resources;
import android.util.TypedValue;

import com.bralefen.base.BaseApplication;

public class PlayViewUtil {
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth() {
		return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight() {
		return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(float dpVal) {
		// Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5px, which
		// becomes 28.
		return (int) (TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
						BaseApplication.getContext().getResources().getDisplayMetrics()) + 0.5);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(float pxValue) {
		Resources r = BaseApplication.getContext().getResources();
		final float scale = r.getDisplayMetrics().density;
		// Same rounding in reverse: 100px at density 2.75 is 36.36, and adding 0.5 then truncating
		// gives 36.
		return (int) (pxValue / scale + 0.5f);
	}
}
