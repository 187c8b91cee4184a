package com.bralefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtilsLite {
	public static class BitmapWH {
		public int width;
		public int height;
	}

	/** A bitmap that is there and not recycled. */
	public static boolean isBitmapAvailable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	public static boolean isAvailable(Bitmap bitmap) {
		return isBitmapAvailable(bitmap);
	}

	public static boolean isValid(Bitmap bitmap) {
		return isBitmapAvailable(bitmap);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (isBitmapAvailable(bitmap)) {
			bitmap.recycle();
		}
	}

	public static void recycle(Bitmap bitmap) {
		recycleBitmap(bitmap);
	}

	/** The image's size from its header, without decoding it; 0 x 0 when it can't be read. */
	public static BitmapWH readBitmapSize(String path) {
		BitmapWH wh = new BitmapWH();
		if (path == null) {
			return wh;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		wh.width = Math.max(options.outWidth, 0);
		wh.height = Math.max(options.outHeight, 0);
		return wh;
	}

	public static BitmapWH getBitmapWH(String path) {
		return readBitmapSize(path);
	}

	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeAsset(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return BitmapFactory.decodeStream(in);
		} catch (Throwable e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** What the view shows now, drawn into a bitmap of its size; null before it is laid out. */
	public static Bitmap getViewBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes the bitmap in the format and quality given; recycles it after when asked. */
	public static boolean saveBitmap(Bitmap bitmap, File file, int quality, boolean recycle, Bitmap.CompressFormat format) {
		if (!isBitmapAvailable(bitmap) || file == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		boolean success = false;
		try {
			out = new FileOutputStream(file);
			success = bitmap.compress(format, quality, out);
			out.flush();
		} catch (Exception e) {
			success = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			if (recycle) {
				recycleBitmap(bitmap);
			}
		}
		return success;
	}

	public static boolean saveBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
		return saveBitmap(bitmap, file, quality, false, format);
	}

	public static boolean saveBitmapFormat(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
		return saveBitmap(bitmap, file, quality, false, format);
	}

	/** PNG at full quality. */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		return saveBitmap(bitmap, file, 100, false, Bitmap.CompressFormat.PNG);
	}

	public static boolean saveBitmapToLocalPath(String path, Bitmap bitmap, boolean recycle) {
		if (path == null) {
			return false;
		}
		return saveBitmap(bitmap, new File(path), 100, recycle, Bitmap.CompressFormat.PNG);
	}
}
