/*
 * Static helpers for the share card: a first-login flag in preferences that defaults to true, and
 * bitmap steps that capture a view, shrink an overlay to fit, draw it on a background and write a
 * PNG. Two of them take ownership of their input: mergeBitmaps recycles the background and
 * saveBitmap recycles the bitmap it writes, so callers must not use those bitmaps afterwards.
 */
package com.bralefen.main.oneshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.bralefen.manager.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OneShareHelp {

	public static boolean isFirstLogin() {
		return PreferenceManager.getBoolean("isFirstLogin", true);
	}

	public static void setFirstLogin(boolean isFirst) {
		PreferenceManager.setBoolean("isFirstLogin", isFirst);
	}

	public static Bitmap getViewBitmap(View view) {
		Bitmap bitmap = null;
		if (view != null) {
			// Turning the cache off first drops any stale cached image, so the capture reflects
			// the view's current content; the returned bitmap belongs to the view's cache and may
			// be null.
			if (view.isDrawingCacheEnabled()) {
				view.setDrawingCacheEnabled(false);
			}
			view.setDrawingCacheEnabled(true);
			bitmap = view.getDrawingCache();
		}
		return bitmap;
	}

	public static Bitmap mergeBitmaps(Bitmap bg, Bitmap center) {

		if (bg == null || center == null) {
			return null;
		}

		int width = bg.getWidth();
		int height = bg.getHeight();
		int centerWidth = center.getWidth();
		int centerHeight = center.getHeight();

		// The output always has the background's size; e.g. a 900x1600 background with an 800-wide
		// center draws it at x = 50, y = 1600/9 = 177.
		Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas cv = new Canvas(newbmp);
		// draw bg into
		cv.drawBitmap(bg, 0, 0, null);// 在 0，0坐标开始画入bg

		cv.drawBitmap(center, (width - centerWidth) / 2, height / 9, null);// 水平居中画入center

		cv.save();

		cv.restore();
		// 释放图片
		if (bg != null && !bg.isRecycled()) {
			bg.recycle();
		}
		return newbmp;
	}

	public static Bitmap scaleBitmap(Bitmap originalImage, Bitmap overlayImage) {

		if (originalImage == null || overlayImage == null) {
			return null;
		}

		float scale = 1;
		// Scaling by 1000 and back keeps three decimal places; e.g. a 720-wide background and
		// 900-wide overlay give 720000/900*0.001 = 0.8. Narrower overlays keep scale 1, so the
		// overlay is only ever shrunk.
		int temp = originalImage.getWidth() * 1000;
		int overlayWidth = overlayImage.getWidth();
		if (originalImage.getWidth() < overlayWidth) {
			scale = temp / (float) overlayWidth * 0.001f;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(overlayImage, 0, 0,
				overlayImage.getWidth(), overlayImage.getHeight(), matrix, true);

		return resizedBitmap;
	}

	public static boolean saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		boolean result = false;
		BufferedOutputStream os = null;
		try {
			File file = new File(fileName);
			os = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value 100 has no effect; result turns true once
			// compress returns without an IOException.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The bitmap is recycled only when the stream was opened, so a failed file open leaves
			// it to the caller.
			if (os != null) {
				try {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

}
