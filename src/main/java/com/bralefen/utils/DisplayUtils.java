package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.base.BaseApplication;

/**
 * Screen sizes and dp/px conversions, read from the application's resources, so that they follow
 * the current orientation.
 */
public class DisplayUtils {

	/** The width of the screen that the layouts are drawn for; sizes scale from it. */
	private static final int BASE_WIDTH = 720;
	private static final int BASE_HEIGHT = 1280;

	private static DisplayMetrics sMetrics;

	private static Resources res() {
		return BaseApplication.getContext().getResources();
	}

	private static DisplayMetrics metrics() {
		return sMetrics != null ? sMetrics : res().getDisplayMetrics();
	}

	/** Reads the display metrics again from the given context. */
	public static void refreshMetrics(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}

	private static float getDensity() {
		return metrics().density;
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getWidth() {
		return getScreenWidth();
	}

	public static int getHeight() {
		return getScreenHeight();
	}

	public static int getDisplayWidth() {
		return getScreenWidth();
	}

	public static int getDisplayHeight() {
		return getScreenHeight();
	}

	/** The screen height that the layouts are drawn for, scaled to this screen's width. */
	public static int getBaseHeight() {
		return getScreenWidth() * BASE_HEIGHT / BASE_WIDTH;
	}

	/** A width given for the base screen, scaled to this screen's width. */
	public static int scaleWidth(int width) {
		return width * getScreenWidth() / BASE_WIDTH;
	}

	public static int dip2px(float dp) {
		return (int) (dp * getDensity() + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(float dp) {
		return dip2px(dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(float dp) {
		return dip2px(dp);
	}

	public static int dipToPx(float dp) {
		return dip2px(dp);
	}

	public static int px2dip(float px) {
		return (int) (px / getDensity() + 0.5f);
	}

	public static int px2dp(float px) {
		return px2dip(px);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static boolean isLandscape() {
		return isLandscape(BaseApplication.getContext());
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** The screen mode that dialogs are opened in: the current orientation. */
	public static int getScreenMode() {
		return res().getConfiguration().orientation;
	}

	/** A screen narrower than the one the layouts are drawn for. */
	public static boolean isRestricted() {
		return Math.min(getScreenWidth(), getScreenHeight()) < BASE_WIDTH;
	}

	/** A screen shorter than the one the layouts are drawn for, relative to its width. */
	public static boolean needsCompactLayout() {
		return getScreenHeight() < getBaseHeight();
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	public static int getTopInset(Context context) {
		return getStatusBarHeight(context);
	}

	public static int getColor(int colorId) {
		return res().getColor(colorId);
	}

	public static float getDimension(int dimenId) {
		return res().getDimension(dimenId);
	}

	public static int getDimen(int dimenId) {
		return res().getDimensionPixelSize(dimenId);
	}

	public static int getDimensionPixelSize(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	public static int getDimenPixelSize(Context context, int dimenId) {
		return getDimensionPixelSize(context, dimenId);
	}

	public static int toPixelSize(Context context, int dimenId) {
		return getDimensionPixelSize(context, dimenId);
	}

	private static boolean sFullScreen;

	public static boolean isFullScreen() {
		return sFullScreen;
	}

	public static void setFullScreen(Activity activity, boolean fullScreen) {
		sFullScreen = fullScreen;
		Window window = activity.getWindow();
		if (fullScreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void setWindowGravity(Window window, int gravity) {
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;
		window.setAttributes(params);
	}

	/** Lays the activity's window over the screen's width, at its bottom. */
	public static void setupWindow(Activity activity) {
		Window window = activity.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setWindowGravity(window, Gravity.BOTTOM);
	}

	/** Lets the activity's window take the screen's width. */
	public static void adaptActivity(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = getScreenWidth();
		window.setAttributes(params);
	}
}
