package com.bralefen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.bralefen.base.AppPageManager;
import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers the whole app shares: lists, the soft keyboard, activity and dialog states, the
 * device's ids, notifications and coloured text.
 */
public class Utils {

	private static final String PREF_NAME = "utils";
	private static final String KEY_DEVICE_ID = "device_id";

	private static Context sContext;

	private static Context context() {
		return sContext != null ? sContext : AppEnvLite.getAppContext();
	}

	public static void initContext(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void initEnv(Context context) {
		initContext(context);
	}

	public static void initWithContext(Context context) {
		initContext(context);
	}

	// ---- lists

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> list) {
		return !isEmpty(list);
	}

	public static int size(Collection<?> list) {
		return list == null ? 0 : list.size();
	}

	public static int sizeOf(Collection<?> list) {
		return size(list);
	}

	public static int getSize(Collection<?> list) {
		return size(list);
	}

	public static int getListSize(Collection<?> list) {
		return size(list);
	}

	/** Labels separated by commas (either width) or spaces, empty ones dropped. */
	public static List<String> splitLabels(String labels) {
		List<String> list = new ArrayList<>();
		if (TextUtils.isEmpty(labels)) {
			return list;
		}
		for (String label : labels.split("[,，\\s]+")) {
			if (!TextUtils.isEmpty(label)) {
				list.add(label);
			}
		}
		return list;
	}

	public static List<String> parseStringList(String text) {
		return splitLabels(text);
	}

	// ---- the soft keyboard

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideSoftInput(Context context, IBinder windowToken) {
		if (context == null || windowToken == null) {
			return;
		}
		imm(context).hideSoftInputFromWindow(windowToken, 0);
	}

	public static void hideSoftInput(View view) {
		if (view != null) {
			hideSoftInput(view.getContext(), view.getWindowToken());
		}
	}

	public static void hideSoftInput(Activity activity) {
		if (activity != null && activity.getWindow() != null) {
			View focus = activity.getCurrentFocus();
			hideSoftInput(activity, focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
		}
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void hideSoftKeyboard(View view) {
		hideSoftInput(view);
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void showSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		view.requestFocus();
		imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftInput(View view) {
		if (view != null) {
			showSoftInput(view.getContext(), view);
		}
	}

	/** The keyboard is put away before a chat opens. */
	public static void prepareForChat(Activity activity) {
		hideSoftInput(activity);
	}

	/** Once signed in, the login screen's keyboard is put away. */
	public static void handleLoginSuccess(Activity activity) {
		hideSoftInput(activity);
	}

	// ---- activities

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static boolean isActivityFinishing(Activity activity) {
		return activity == null || activity.isFinishing();
	}

	public static boolean isActivityDestroyed(Context context) {
		Activity activity = activityOf(context);
		return activity == null || activity.isDestroyed();
	}

	/** True where the context is an activity that is finishing or gone, or no activity at all. */
	public static boolean isActivityFinished(Context context) {
		if (context == null) {
			return true;
		}
		Activity activity = activityOf(context);
		if (activity == null) {
			return false;
		}
		return activity.isFinishing() || activity.isDestroyed();
	}

	public static boolean isContextDestroyed(Context context) {
		return isActivityFinished(context);
	}

	public static boolean isContextInvalid(Context context) {
		return isActivityFinished(context);
	}

	public static boolean isActivityValid(Activity activity) {
		return !isActivityFinished(activity);
	}

	public static boolean isLandscape(Activity activity) {
		return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Activity activity) {
		return activity != null && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** The class name of the activity in front, or "" when none is. */
	public static String getTopActivityName(Context context) {
		Activity top = AppPageManager.getInstance().getTopActivity();
		return top == null ? "" : top.getClass().getName();
	}

	public static String getTopActivityClassName(Context context) {
		return getTopActivityName(context);
	}

	// ---- dialogs, popups and views

	public static boolean isDialogShowing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	public static void dismissDialog(Dialog dialog) {
		if (isDialogShowing(dialog)) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeDialog(Dialog dialog) {
		dismissDialog(dialog);
	}

	public static boolean isPopupShowing(PopupWindow popup) {
		return popup != null && popup.isShowing();
	}

	public static void dismissPopup(PopupWindow popup) {
		if (isPopupShowing(popup)) {
			try {
				popup.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isSidebarShowing(PopupWindow sidebar) {
		return isPopupShowing(sidebar);
	}

	public static void dismissSidebar(PopupWindow sidebar) {
		dismissPopup(sidebar);
	}

	/** Takes the view out of its parent, so that it can be shown again elsewhere. */
	public static void removeFromParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}

	public static void resetView(View view) {
		removeFromParent(view);
	}

	public static void setupPopupView(View view) {
		removeFromParent(view);
	}

	public static void prepareView(View view) {
		removeFromParent(view);
	}

	/** In landscape a dialog's content takes half the screen's width, else the whole width. */
	public static void adaptContentView(Activity activity, View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			return;
		}
		params.width = isLandscape(activity) ? DisplayUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
	}

	public static void adjustContainer(Activity activity, ViewGroup container) {
		adaptContentView(activity, container);
	}

	public static void runTask(Runnable task) {
		JobWorker.submit(task);
	}

	public static AnimationDrawable createAnimationDrawable(Context context, int frameDuration, ArrayList<String> framePaths) {
		AnimationDrawable drawable = new AnimationDrawable();
		if (framePaths != null) {
			for (String path : framePaths) {
				if (FileUtilsLite.fileExists(path)) {
					drawable.addFrame(new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(path)), frameDuration);
				}
			}
		}
		drawable.setOneShot(false);
		return drawable;
	}

	// ---- text

	/**
	 * Fills each %s of the format with the next argument ("%%" stands for a "%"), colouring the
	 * argument at colorIndex, or every argument where colorIndex is -1.
	 */
	public static SpannableStringBuilder buildColoredText(Context context, String format, int colorRes, int colorIndex, String... args) {
		int color = context.getResources().getColor(colorRes);
		int[] colors = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			colors[i] = (colorIndex == -1 || colorIndex == i) ? color : 0;
		}
		return fill(format, args, colors, false);
	}

	/** Fills each %s with the argument of the same place, in the colour of the same place. */
	public static SpannableStringBuilder buildColoredText(boolean bold, String format, int[] colorRes, String[] args) {
		Context context = context();
		int[] colors = new int[args.length];
		for (int i = 0; i < args.length && i < colorRes.length; i++) {
			colors[i] = context.getResources().getColor(colorRes[i]);
		}
		return fill(format, args, colors, bold);
	}

	private static SpannableStringBuilder fill(String format, String[] args, int[] colors, boolean bold) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int argIndex = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%' && i + 1 < format.length()) {
				char next = format.charAt(i + 1);
				if (next == '%') {
					sb.append('%');
					i++;
					continue;
				}
				if (next == 's') {
					i++;
					String arg = argIndex < args.length && args[argIndex] != null ? args[argIndex] : "";
					int start = sb.length();
					sb.append(arg);
					if (argIndex < colors.length && colors[argIndex] != 0) {
						sb.setSpan(new ForegroundColorSpan(colors[argIndex]), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (bold) {
							sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					argIndex++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb;
	}

	public static SpannableStringBuilder getColoredText(Context context, int formatRes, int colorRes, int colorIndex, String... args) {
		return buildColoredText(context, context.getString(formatRes), colorRes, colorIndex, args);
	}

	public static SpannableStringBuilder getHighlightText(Context context, String format, int colorRes, int colorIndex, String... args) {
		return buildColoredText(context, format, colorRes, colorIndex, args);
	}

	public static SpannableStringBuilder getColorSpanText(Context context, String format, int colorRes, int colorIndex, String... args) {
		return buildColoredText(context, format, colorRes, colorIndex, args);
	}

	public static String formatFileSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024f);
		}
		if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024));
		}
		return String.format(Locale.US, "%.1fGB", bytes / (1024f * 1024 * 1024));
	}

	/** A phone number with its middle four digits hidden: 138****5678. */
	public static String maskMobile(String mobile) {
		if (mobile == null || mobile.length() < 7) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/** A preference key's prefix of its own for the signed-in user. */
	public static String getKeyPrefix(Context context) {
		return com.bralefen.user.UserUtils.getUserId() + "_";
	}

	// ---- the device

	public static String getAndroidId() {
		String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** A stable id of this install: the Android id, else one made once and kept. */
	public static String getDeviceId() {
		SharedPreferences prefs = context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			String androidId = getAndroidId();
			id = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
			id = MD5Util.md5String(id);
			prefs.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		return id;
	}

	public static String getMachineId() {
		return getDeviceId();
	}

	public static String getMuid() {
		return getDeviceId();
	}

	/** The IMEI where the app may read it, else "". */
	public static String getImei() {
		return imei(0);
	}

	public static String getImei2() {
		return imei(1);
	}

	private static String imei(int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getImei(slot);
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** No advertising-id service is on this build: the OAID is empty. */
	public static String getOaid() {
		return "";
	}

	public static String getUserAgent(Context context) {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			String agent = System.getProperty("http.agent");
			return agent == null ? "" : agent;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppInstalled(String packageName) {
		return isAppInstalled(context(), packageName);
	}

	public static String getApkPackageName(String apkPath) {
		PackageInfo info = context().getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.packageName;
	}

	public static void installApk(String apkPath) {
		Context context = context();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUriForFile(context, new File(apkPath)), "application/vnd.android.package-archive");
		startActivity(context, intent);
	}

	public static Uri getFileUri(Context context, File file) {
		return Uri.fromFile(file);
	}

	/** A content uri that other apps may read, from the app's file provider. */
	public static Uri getUriForFile(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
	}

	public static Uri getUriForFileCompat(Context context, File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getUriForFile(context, file) : getFileUri(context, file);
	}

	public static void notifyMediaScanner(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public static void cleanTempFiles(Context context) {
		FileUtils.clearDirectory(FileUtils.getTempDir());
	}

	private static void startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Opens the messaging app with the text, to the given number (or none). */
	public static void sendSms(String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
		intent.putExtra("sms_body", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context(), intent);
	}

	/** Shares the text through the system's chooser; title names the chooser. */
	public static void shareText(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context(), chooser);
	}

	// ---- notifications and the signed-in user

	public static NotificationManager getNotificationManager() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancelNotification(String tag, int id) {
		getNotificationManager().cancel(tag, id);
	}

	/** A signed-out user's notifications go. */
	public static void onLogout() {
		getNotificationManager().cancelAll();
	}

	// 芯片名, 如 kirin970
	public static String getChipName() {
		return Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
	}
}
