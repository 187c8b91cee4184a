/*
 * Loads one image from a URL off the main thread and hands it to a listener. loadBitmap cancels
 * any running task before it starts a new one. The listener sits in a static field that every task
 * reads, so only the most recently passed listener is called. Images wider than 750 pixels are
 * scaled down to width 750, keeping the aspect ratio.
 */
package com.rallavel.lib.asocial.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载Bitmap
 * 
 */
public class BitmapUtil {

	private static BitmapUtil instance = null;

	public static BitmapUtil getInstance() {
		if (instance == null)
			instance = new BitmapUtil();
		return instance;
	}

	private static MyTask task;

	private BitmapUtil() {

	}

	public void loadBitmap(String url, BitmapListener listener) {
		cancelTask();
		// This is set before the task starts so that onPostExecute, which runs on the main thread,
		// sees this listener.
		BitmapUtil.listener=listener;
		task=new MyTask();
		task.execute(url);
	}

	public void cancelTask() {
		if (task!=null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its bitmap never
			// reaches the listener.
			task.cancel(true);
		}
	}

	public static BitmapListener listener;

	public interface BitmapListener {
		void onBitmapLoaded(Bitmap bitmap);
	} 

	public static final class MyTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		protected Bitmap downloadBitmap(String... params) {
			Bitmap bm = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);

				int origWidth = bm.getWidth();
				if (origWidth > 750) {
					// Example: a 1500x1000 image becomes 750 wide and (int)(1000*750/1500)=500
					// tall.
					int height = (int) (bm.getHeight() * 750.0F / origWidth);
					bm = Bitmap.createScaledBitmap(bm, 750, height, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bm;
		}

		protected void deliverBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (listener != null) {
				listener.onBitmapLoaded(bitmap);
			}
		}
	}
}
