/*
 * Downloads a URL into a cache file and reports the saved path to a listener on the main thread,
 * or an empty path on failure. The file name comes from the URL, and if a file with that name
 * already exists its path is returned without fetching. Only one task is tracked: download cancels
 * the previous task and drops its listener before starting the next.
 */
package com.rallavel.lib.asocial.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
	
	private static FileUtil instance = null;

	public static FileUtil getInstance() {
		if (instance == null)
			instance = new FileUtil();
		return instance;
	}

	private static MyTask task;

	private FileUtil() {

	}
	
	public void download(String url,DownloadListener l){
		cancelDownload();
		task=new MyTask(l);
		task.execute(url);
	}
	
	public void cancelDownload(){
		if (task!=null) {
			task.cancel(true);
			// Clearing the listener keeps the cancelled task from reporting to the caller that
			// started it.
			task.clearListener();
		}
	}
	
	public interface DownloadListener{
		void onDownloadComplete(String path);
	}
	
	public static final class MyTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params) ;
		}
		
		@Override
		protected void onPostExecute(String result) {
			deliverResult(result);
		}
		
		public DownloadListener listener;

		public MyTask(DownloadListener listener) {
			super();
			this.listener = listener;
		}

		protected String downloadFile(String... params){
			String path="";
			String url=params[0];
			String imageName="";
			int index = url.lastIndexOf("/") + 1;
			// index>1 rejects a slash at the very start and index<length rejects a trailing slash.
			// A URL ending in /a.png yields a.png, while one ending in / falls back to the MD5 of
			// the whole URL.
			if (index > 1 && index < url.length()) {
				imageName = url.substring(index);
			}
			if(TextUtils.isEmpty(imageName)) {
				imageName = MD5Util.md5String(url);
			}
			// The check ignores case but the name keeps its own case, so photo.PNG stays as it is
			// while pic.webp becomes pic.webp.jpg.
			if (!imageName.toLowerCase().endsWith(".png") && !imageName.toLowerCase().endsWith(".jpg") && !imageName.toLowerCase().endsWith(".jpeg")) {
				imageName += ".jpg";
			}
			path = imageName;
			path = FileUtilsLite.getCacheDirPath() + "tmp_" +path;
			LivingLog.e("img-dl", "save imagepath:"+path);
			File file = new File(path);
			// Cached files are matched by name alone, so two URLs with the same last segment map
			// to the same file.
			if (file.exists()) {
				return path;
			}
			HttpURLConnection conn=null;
			InputStream is=null;
			OutputStream os=null;
			try {
				URL urls=new URL(url);
				conn=(HttpURLConnection) urls.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is=conn.getInputStream();
				os=new FileOutputStream(file);
				byte[] buffer=new byte[4096];
				int len=-1;
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while((len=is.read(buffer))!=-1){
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				path="";
			}finally {
				if (os!=null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn!=null) {
					conn.disconnect();
				}
				if (is!=null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// If the download failed, the partial file is removed and an empty path is returned.
			if (TextUtils.isEmpty(path)) {
				file.delete();
			}
			return path;
		}
		
		protected void deliverResult(String path){
			super.onPostExecute(path);
			if (listener!=null) {
				listener.onDownloadComplete(path);
			}
		}

		public void clearListener(){
			listener=null;
		}
	}

}
