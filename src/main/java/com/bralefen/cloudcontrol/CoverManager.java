/*
 * Downloads files to a temporary path and, once a download completes, deletes the old target,
 * renames the temporary file onto it and notifies a listener. The cover image uses fixed paths
 * under the base directory and a single listener held by the instance, and each new cover download
 * cancels the one before it. downloadFile takes its own paths and listener, and its tasks are
 * never cancelled.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.DiskUtils;

import java.io.File;

public class CoverManager {
	/**
	 * Preference key that CoverProcessor fills with the url member of the cover value.
	 */
	public static final String COVER_POINT_URL_KEY = "cover_point_url";
	public static final String COVER_FILE_NAME = "cover.jpg";
	public static final String COVER_BAK_NAME = "cover.jpg.bak";
	private static final String THUMBNAIL_FILE_NAME = "cover_thumbnail.jpg";
	private static final String THUMBNAIL_BAK_NAME = "thumbnail.jpg.bak";

	private static CoverManager instance;
	/**
	 * The last cover download, kept so the next downloadCover call can cancel it.
	 */
	private HttpTask downloadTask = null;
	/**
	 * Temporary download path for the cover, set to getCoverBakPath on the first downloadCover
	 * call and reused afterwards.
	 */
	private String tempPath = null;

	public interface DownloadListener {
		void onDownloaded(ControlDBInfo dbInfo);
	}

	public static CoverManager getInstance() {
		if (instance == null) {
			instance = new CoverManager();
		}
		return instance;
	}

	public static synchronized String getCoverPath() {
		return DiskUtils.getBaseDir() + "/" + COVER_FILE_NAME;
	}

	public static synchronized String getCoverBakPath() {
		return DiskUtils.getBaseDir() + "/" + COVER_BAK_NAME;
	}

	public static synchronized String getThumbnailBakPath() {
		return DiskUtils.getBaseDir() + "/" + THUMBNAIL_BAK_NAME;
	}

	public static synchronized String getThumbnailPath() {
		return DiskUtils.getBaseDir() + "/" + THUMBNAIL_FILE_NAME;
	}

	public void downloadCover(String url, final ControlDBInfo info) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (TextUtils.isEmpty(tempPath)) {
			tempPath = getCoverBakPath();
		}
		// Only one cover download runs at a time: the previous task is cancelled before the
		// temporary file is removed and a new request is queued.
		if (downloadTask != null) {
			downloadTask.cancel();
		}
		deleteRecursively(tempPath);
		HttpListener<File> l = new HttpListener<File>() {
			@Override
			public void onResponse(File response) {
				try {
					boolean dwRt = response.exists();
					if (dwRt) {
						String coverPath = getCoverPath();
						// The old cover is removed so the rename can take its path; the listener
						// is called only if the rename succeeds, and any failure is silently
						// ignored.
						deleteRecursively(coverPath);
						File toFile = new File(coverPath);
						if (response.renameTo(toFile) && downloadListener != null) {
							downloadListener.onDownloaded(info);
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(HttpError error) {

			}
		};
		DownloadFileRequest request = new DownloadFileRequest(url, l) {
			@Override
			public File getFile() {
				return new File(tempPath);
			}

			@Override
			public void onDownloadProgress(long count, long current, boolean complete) {
			}
		};
		downloadTask = HttpClient.addRequest(request);
	}

	/**
	 * Depth-first delete: a directory's contents go before the directory itself, and a path that
	 * does not exist is left alone.
	 */
	public static void deleteRecursively(String path){
		File file = new File(path);
		if(file.exists()){
			if(file.isDirectory() && file.listFiles().length > 0){
				File[] listFiles = file.listFiles();
				for(File f : listFiles){
					deleteRecursively(f.getAbsolutePath());
				}
			}
			file.delete();
		}
	}
	/**
	 * Shared by every cover download; setDownloadListener replaces it for all later downloads.
	 */
	DownloadListener downloadListener = null;

	public void setDownloadListener(DownloadListener listener){
		this.downloadListener = listener;
	}

	/**
	 * Same temp-then-rename flow as downloadCover, but with caller-given paths and listener; the
	 * task is not stored, so concurrent calls run side by side.
	 */
	public void downloadFile(String url, final String tempFilePath, final String targetPath, final ControlDBInfo info, final DownloadListener listener) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		deleteRecursively(tempFilePath);
		HttpListener<File> l = new HttpListener<File>() {
			@Override
			public void onResponse(File response) {
				try {
					boolean dwRt = response.exists();
					if (dwRt) {
						deleteRecursively(targetPath);
						File toFile = new File(targetPath);
						if (response.renameTo(toFile) && listener != null) {
							listener.onDownloaded(info);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpError error) {

			}
		};
		DownloadFileRequest request = new DownloadFileRequest(url, l) {
			@Override
			public File getFile() {
				return new File(tempFilePath);
			}

			@Override
			public void onDownloadProgress(long count, long current, boolean complete) {
			}
		};
		HttpClient.addRequest(request);
	}



}
