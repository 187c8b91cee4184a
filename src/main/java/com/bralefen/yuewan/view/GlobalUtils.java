/*
 * Static helpers shared by the view and chat screens: bitmap rounding and screen-relative scaling,
 * text checks, file-size formatting, network and permission queries, soft-keyboard control, and
 * activity launching. The scaling helpers compressBitmapByWH(Activity, byte[]), getFitDrawable and
 * setDataByWH all follow the same landscape/portrait rule. They also write their result size into
 * the static newWidth and newHeight, so a caller must read those right after its own call, because
 * the next call overwrites them. Most methods take a Context or Activity from the caller and keep
 * no other state, apart from the lazily created main-thread Handler.
 */
package com.bralefen.yuewan.view;

import com.qihoo.qchatkit.utils.Tools;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bralefen.R;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

@SuppressWarnings({"UnusedDeclaration","unused"})
public class GlobalUtils {

	public static final int PUBLISH_PLACARD_DIALOG_MODE_LOADING = 53;
	public static final int PUBLISH_PLACARD_DIALOG_MODE_SUCCESS = 54;
	public static final int PUBLISH_PLACARD_DIALOG_MODE_FAILURE = 55;
	public static final int PUBLISH_PLACARD_DIALOG_MODE_CLEAR = 56;
	public static final int CHAT_NO_NET = 57;
	public final static String fromIM = "from_im";

	public final static String className = "com.bralefen.profile.ta.PersonalActivity";
	public final static String packageName = "com.bralefen";
	public final static String pictureClassName = "com.bralefen.imchat.pickimage.PickImageActivity"; //获取图片
	public final static String CaneraClassName = "com.bralefen.imchat.pickimage.TakePicActivity"; //拍照

	// Written by the scaling helpers with the size of the last image they produced; the last call
	// wins.
	public static int imageMode = 0;
	public static int newWidth = 0;
	public static int newHeight = 0;

	private static final int IMAGE_MODE_ONE = 30;
	private static final int IMAGE_MODE_TWO = 31;
	private static final int IMAGE_MODE_THREE = 32;

	private final static String FOLDER_PICTURE = "花吱";   //SD卡下文件夹名称
	private final static String FOLDER_ALBUM = "花吱相册";

	private static final int SOFT_KEYBOARD_FLAGS = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;  //软键盘显示模式

	private static Handler handler;

	// Creates the Handler on first use and binds it to the main looper, so posted work runs on the
	// UI thread whichever thread first asks for it.
	public static Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	// Draws a white rounded rectangle as a mask, then draws the source with SRC_IN so only pixels
	// inside the mask survive; the corners stay transparent because the canvas starts cleared.
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

		if (bitmap == null) {
			return null;
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
		        .getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	// The radius is half the width, so a square bitmap becomes a circle: 100x100 gives radius 50.
	public static BitmapDrawable getRoundBitmapDrawable(Bitmap bitmap) {

		if (bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(toRoundCorner(bitmap,
					bitmap.getWidth() / 2));
			return drawable;
		}
		return null;
	}

	/**
	 * 图片缩放
	 *
	 * @param bitmap 图片
	 * @param width  图片期望宽
	 * @return 缩放后的图片
	 */
	public static Bitmap compressBitmapByWH(byte[] bitmap, int width, int height) {

		// Returns null when the bytes can't be decoded; the scale depends on the requested width
		// only, so the aspect ratio is kept: an 800-pixel-wide image with width 400 gives scale
		// 0.5.
		Bitmap decoded = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
		if (decoded == null) {
			return null;
		}
		// 获得图片的宽高
		int bHeight = decoded.getHeight();
		int bWidth = decoded.getWidth();

		// 计算缩放比例
		float scale = ((float) width) / bWidth;

		// 取得想要的大小的图片
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 得到新的图片
		Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, bWidth, bHeight,
				matrix, true);
		return scaled;
	}

	/**
	 * 按照比例缩放，返回Bitmap
	 *
	 * @param bitmap 输入图片
	 * @return 输出图片
	 */
	public static Bitmap compressBitmapByWH(Activity activity, byte[] bitmap) {
		// Decodes the bytes and scales by the shared landscape/portrait rule, then records the
		// result size in newWidth/newHeight.
		Bitmap decoded = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
		if (decoded == null) {
			return null;
		}
		// 获得图片的宽高
		int height = decoded.getHeight();
		int bWidth = decoded.getWidth();
		if (height <= 0 || bWidth <= 0) {
			return null;
		}
		DisplayMetrics dm = getDisplayMetrics(activity);
		int width = dm.widthPixels;

		Matrix matrix = new Matrix();
		float scale = 0;

		int defaultLongSide = getResourceDimen(activity, R.dimen.b);
		int defaultShortSide = getResourceDimen(activity, R.dimen.c);
		// Landscape images are scaled so their height equals dimen c: a 1000x500 image with dimen
		// c of 200 gives scale 0.4, which makes 400x200. Portrait or square images are scaled to a
		// target width, chosen by the screen width in pixels.
		if (bWidth > height) {

			scale = ((float) getResourceDimen(activity, R.dimen.c)) / height;
			matrix.postScale(scale, scale);
			if (scale <= 0) {

				return null;
			}

		} else {

			if (width <= 720) {
				scale = defaultLongSide / ((float) bWidth);
			} else {
				scale = defaultShortSide / ((float) bWidth);
			}
			matrix.postScale(scale, scale);
			if (scale <= 0) {

				return null;
			}
		}

		Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, bWidth, height,
				matrix, true);
		newHeight = scaled.getHeight();
		newWidth = scaled.getWidth();
		return scaled;
	}

	// Decodes the file, scales it by the shared landscape/portrait rule, then rounds its corners
	// with radius pixels. It returns null when the file can't be decoded or has no size.
	public static Bitmap getFitDrawable(Activity activity, String path, int pixels) {

		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {

			return null;
		}

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		if (height <= 0 || width <= 0) {
			return null;
		}

		DisplayMetrics dm = getDisplayMetrics(activity);
		int defaultWidth = dm.widthPixels;

		Matrix matrix = new Matrix();
		float scale = 0;

		int defaultLongSide = getResourceDimen(activity, R.dimen.b);
		int defaultShortSide = getResourceDimen(activity, R.dimen.c);
		if (width > height) {

			scale = ((float) getResourceDimen(activity, R.dimen.c)) / height;
			matrix.postScale(scale, scale);
			if (scale <= 0) {

				return null;
			}

		} else {

			if (defaultWidth <= 720) {
				scale = defaultLongSide / ((float) width);
			} else {
				scale = defaultShortSide / ((float) width);
			}
			matrix.postScale(scale, scale);
			if (scale <= 0) {

				return null;
			}
		}

		Bitmap changedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		// Bitmap.createBitmap may return the source itself when no scaling is needed, so the
		// source is recycled only when a new bitmap was made.
		if (!changedBitmap.equals(bitmap)) {

			bitmap.recycle();
		}
		newHeight = changedBitmap.getHeight();
		newWidth = changedBitmap.getWidth();

		if (changedBitmap == null) {
			return null;
		}

		Bitmap output = Bitmap.createBitmap(changedBitmap.getWidth(), changedBitmap
				.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, changedBitmap.getWidth(), changedBitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(changedBitmap, rect, rect, paint);

		// The scaled intermediate has already been drawn into output, so it can be freed before
		// returning.
		changedBitmap.recycle();

		return output;
	}

	/**
	 * 将Bitmap转换成Drawable
	 */
	public static BitmapDrawable BitmapToDrawable(Context context,
	                                              Bitmap bitmap) {

		if (bitmap != null) {

			BitmapDrawable bitmapDrawable = new BitmapDrawable(context
					.getResources(), bitmap);
			return bitmapDrawable;
		}

		return null;
	}

	/**
	 * 按照比例计算缩放矩阵，并把缩放后的宽高写入array
	 *
	 * @param bitmap 输入图片
	 * @return 缩放矩阵
	 */
	public static Matrix setDataByWH(Activity activity, Bitmap bitmap, int[] array) {
		if (bitmap == null) {
			return null;
		}
		// 获得图片的宽高
		int height = bitmap.getHeight();
		int bWidth = bitmap.getWidth();
		if (height <= 0 || bWidth <= 0) {
			return null;
		}
		DisplayMetrics dm = getDisplayMetrics(activity);
		int width = dm.widthPixels;

		Matrix matrix = new Matrix();
		float scale = 0;

		int defaultLongSide = getResourceDimen(activity, R.dimen.b);
		int defaultShortSide = getResourceDimen(activity, R.dimen.c);
		if (bWidth > height) {
			scale = ((float) getResourceDimen(activity, R.dimen.c)) / height;
			matrix.postScale(scale, scale);
			newWidth = (int) (bWidth * scale);
			newHeight = (int) (height * scale);
			if (scale <= 0) {
				return null;
			}
		} else {
			if (width <= 720) {
				scale = defaultLongSide / ((float) bWidth);
			} else {
				scale = defaultShortSide / ((float) bWidth);
			}
			matrix.postScale(scale, scale);
			newWidth = (int) (bWidth * scale);
			newHeight = (int) (height * scale);
			if (scale <= 0) {
				return null;
			}
		}

		array[0] = newWidth;
		array[1] = newHeight;

		return matrix;
	}

	private static int getResourceDimen(Context context, int dimen) {
		return context.getResources().getDimensionPixelSize(dimen);
	}

	/* # 关闭当前activity */
	public static void finishActivity(Activity activity) {
		// The transition override is applied right after finish so that the closing animation
		// replaces the default one.
		activity.finish();
		activity.overridePendingTransition(R.anim.aj,
				R.anim.ak);
	}

	public static void goActivity(Activity activity) {
		activity.overridePendingTransition(R.anim.ah,
				R.anim.ai);
	}

	/**
	 * 判断内容是否是英文
	 *
	 * @param content 内容
	 * @return 返回结果
	 */
	public static boolean isEnglishAtMessage(String content) {
		boolean result = false;

		// Needs a non-null content; the match is on the trimmed text and "+" needs at least one
		// character, so blank input returns false.
		Pattern pattern = Pattern.compile("[a-z0-9A-Z]+");
		result = pattern.matcher(content.trim()).matches();

		return result;
	}

	public static boolean isEnglishMessage(String content) {
		boolean result = false;

		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		result = pattern.matcher(content.trim()).matches();

		return result;
	}

	public static boolean isContentEndSpace(String content) {

		// Only a trailing ASCII space counts; tabs or newlines return false.
		if (content.endsWith(" ")) {

			return true;
		}

		return false;
	}

	public static void showToast(Context mContext, String content) {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(mContext, content, duration);
		toast.show();
	}

	/**
	 * 获取当前网络连接状态
	 *
	 * @return true：有网可用，false：网络不可用
	 */
	public static boolean getInternetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// True as soon as any network reports CONNECTED, whatever its type.
		NetworkInfo[] info = cm.getAllNetworkInfo();
		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按包名和类名启动页面，并传入用户id
	 */
	public static void throwPackageStartActivity(final Activity activity,
	                                             final String packageName, final String className, final long userId) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		intent.putExtra("userid", String.valueOf(userId));
		intent.putExtra("from", "group_chat");
		activity.startActivity(intent);
	}

	// A missing file is created empty and reported as size 0.
	private static long getFileSize(File file) throws Exception {

		long size = 0;

		if (!file.exists()) {

			file.createNewFile();

			return size;
		}

		size = file.length();

		return size;
	}

	// Sums file sizes recursively through subdirectories.
	private static long getFileSizes(File f) throws Exception {

		long size = 0;

		File flist[] = f.listFiles();

		for (int i = 0; i < flist.length; i++) {

			if (flist[i].isDirectory()) {

				size = size + getFileSizes(flist[i]);

			} else {

				size = size + getFileSize(flist[i]);

			}

		}

		return size;
	}

	public static String getAutoFileOrFilesSize(String filePath) {

		File file = new File(filePath);

		long blockSize = 0;

		try {

			// If an exception stops the scan, blockSize keeps 0 and the result is "0B".
			if (file.isDirectory()) {

				blockSize = getFileSizes(file);

			} else {

				blockSize = getFileSize(file);

			}
		} catch (Exception e) {

			e.printStackTrace();

		}

		return FormetFileSize(blockSize);
	}

	// Picks the largest unit the size reaches and formats it with two decimals: 1536 gives
	// "1.50KB", 512 gives "512.00B".
	private static String FormetFileSize(long fileS) {// 转换文件大小

		DecimalFormat df = new DecimalFormat("#.00");

		String fileSizeString = "";

		if (fileS == 0) {

			return "0B";

		} else if (fileS < 1024) {

			fileSizeString = df.format((double) fileS) + "B";

		} else if (fileS < 1048576) {

			fileSizeString = df.format((double) fileS / 1024) + "KB";

		} else if (fileS < 1073741824) {

			fileSizeString = df.format((double) fileS / 1048576) + "MB";

		} else {

			fileSizeString = df.format((double) fileS / 1073741824) + "GB";

		}

		return fileSizeString;
	}

	/**
	 * 获取当前window窗口的属性值
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;
	}

	// Maps an adapter index to a visible child by its offset from the first visible position plus
	// one: index 5 with first visible 3 returns child 3. Indexes above the visible range give null
	// from getChildAt.
	public static View getUpdateView(ListView listView, int index) {
		int first = listView.getFirstVisiblePosition();
		int location = index - first;

		if (location >= 0) {
			return listView.getChildAt(location + 1);
		}

		return null;
	}

	/**
	 * @return 图片保存文件夹目录
	 */
	public static String getPictureFolder(Context context) {
		// Uses a folder under DCIM when external storage is mounted, otherwise a folder under the
		// app cache directory. The folder is created if missing, and the path is returned either
		// way.
		String path = "";
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			sdDir = file.getAbsolutePath();
			path = sdDir + File.separator + FOLDER_PICTURE;
		} else {
			File file = context.getCacheDir();
			path = file + File.separator + FOLDER_PICTURE;
		}

		File fileCreate = new File(path);
		if (!fileCreate.exists()) {
			fileCreate.mkdirs();
		}

		return path;
	}

	// Hashes the text's bytes in the platform default charset and returns 32 lowercase hex
	// characters, or an empty string if hashing fails.
	public static String getMD5code(String text) {
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(text.getBytes());
			byte[] md5Byte = instance.digest();

			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < md5Byte.length; i++) {
				int byteValue = md5Byte[i];
				// Java bytes are signed, so adding 256 maps -1 to 255; values below 16 get a
				// leading zero so each byte gives two digits.
				if (byteValue < 0) {
					byteValue += 256;
				}

				if (byteValue < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(byteValue));
			}

			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static int getWindowWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	/**跳转到主页面“我的”标签*/
	public static void jumpToBralefenMyTab(Context context) {
		// NEW_TASK lets a non-activity context start the screen; tab_index goes as a String and
		// me_tab_index as an int.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(new ComponentName("com.bralefen",
				"com.bralefen.main.MainActivity"));
		intent.putExtra("tab_index", "4");
		intent.putExtra("me_tab_index", 1);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/**
	 * 需要获取焦点的View,再次强制调用此方法
	 */
	public static void showSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 需要获取焦点的View,再次强制调用此方法(context:记得采用在Activity级别传入)
	 */
	public static void hidenSoftKeyboard(final Context context, View view) {
		if (context == null) {
			return;
		}
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
	}

	// Compares the whole softInputMode for equality, so a mode that also carries other flags
	// besides SOFT_INPUT_STATE_UNCHANGED returns false.
	public static boolean getSoftKeyboardStatus(Activity activity) {
		if (activity.getWindow().getAttributes().softInputMode == SOFT_KEYBOARD_FLAGS) {

			return true;
		} else {

			return false;
		}
	}

	public static Bitmap getNameBitmap(Context context, EditText text, String string) {
		Paint paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.e));
		paint.setAntiAlias(true);
		paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.a));

		// The bitmap is as wide as the measured text, and as tall as from the text bounds' top
		// down to bound.bottom, which is replaced by the font height.
		Rect bound = new Rect();
		int fontHeight = Tools.getFontHeight(paint);
		paint.getTextBounds(string, 0, string.length(), bound);
		bound.bottom = fontHeight;

		int width = (int) paint.measureText(string);
		Paint.FontMetrics fm = paint.getFontMetrics();
		Log.i("wjw032", "--GlobalUtils--getNameBitmap--descent-->>" + (int) Math.abs(fm.descent));
		Bitmap b = Bitmap.createBitmap(width, bound.height(), Config.ARGB_8888);

		Canvas c = new Canvas(b);
		c.drawColor(Color.GREEN);

		// Centers the text vertically: half the bitmap height, plus half the gap between the
		// ascent magnitude and the descent. The half height uses integer division.
		float baseline = bound.height() / 2 + ((Math.abs(fm.ascent) - fm.descent) / 2);

		c.drawText(string, bound.left, baseline, paint);

		return b;
	}

	// Gives the offset to add to a center y to get a baseline that centers the text: ascent -40
	// and descent 10 give 25 - 10 = 15.
	public static int distanceOfBaselineAndCenterY(Paint paint) {
		FontMetricsInt fmi = paint.getFontMetricsInt();
		return (fmi.descent - fmi.ascent) / 2 - fmi.descent;
	}

	/**
	 * 检查权限
	 *
	 * @param context        上下文
	 * @param permissionName 权限名称
	 * @return 返回值，true ： 已获得权限 false : 未获得权限
	 */
	public static boolean checkPermissions(Context context,
	                                       String permissionName) {
		PackageManager pm = context.getPackageManager();
		return (pm.checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}



    /**
     * 获取日期
     */
    public static String formatCurrentTime() {
        // Uses the default locale and time zone of the device.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
