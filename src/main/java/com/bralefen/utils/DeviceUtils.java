package com.bralefen.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

import com.bralefen.base.BaseApplication;

/**
 * What the code needs to know of the device: its model and system, and what its screen and memory
 * allow.
 */
public class DeviceUtils {

	public static String deviceModel = Build.MODEL == null ? "" : Build.MODEL;
	public static String osName = "Android";
	public static String osVersion = Build.VERSION.RELEASE;
	/** The model in lower case, as device-specific layouts compare it. */
	public static String deviceModelLowerCase = deviceModel.toLowerCase();

	/** A status bar this tall or taller (in dp) leaves a cut-out at the screen's top. */
	private static final int NOTCH_STATUS_BAR_DP = 25;

	private static boolean sHasNavigationBar;

	/** Reads the device values again (the model may be set late on some systems). */
	public static void initDeviceInfo() {
		deviceModel = Build.MODEL == null ? "" : Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		deviceModelLowerCase = deviceModel.toLowerCase();
		Context context = BaseApplication.getContext();
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		sHasNavigationBar = id > 0 ? res.getBoolean(id) : !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	public static boolean hasNavigationBar() {
		return sHasNavigationBar;
	}

	public static boolean isLowEndDevice() {
		ActivityManager am = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.isLowRamDevice();
	}

	/** True where the screen has a cut-out at its top, which content must stay below. */
	public static boolean hasTopInset() {
		Context context = BaseApplication.getContext();
		return DisplayUtils.getStatusBarHeight(context) > dip2px(context, NOTCH_STATUS_BAR_DP);
	}

	/** Low-end devices skip the over-scroll glow. */
	public static boolean shouldDisableOverScroll() {
		return isLowEndDevice();
	}

	public static int dip2px(Context context, float dp) {
		return DisplayUtils.dip2px(context, dp);
	}
}
