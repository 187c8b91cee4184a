/*
 * Downloads a zipped JS bridge resource bundle and unpacks it under the app's base directory,
 * reporting 1, -1 or -2 to a listener. preloadRes first rejects names that resolve outside the
 * base directory, then skips the download when the target directory already has entries. Otherwise
 * it clears other entries in the parent folder, fetches the zip without cache next to the target,
 * and unzips it, deleting the zip and any partial output on failure. Callers share one lazily
 * created instance.
 */
package com.bralefen.h5plugin;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 *
 * 用于预下载JSBridge的资源。
 */

public class JSBridgePreloadManager {

	private static JSBridgePreloadManager instance;

	public static String TAG = "JSBridgePreloadManager";

	public int SUCCESS = 1;

	public int DOWNLOAD_FAILURE = -1;

	public int UNZIP_FAILURE = -2;

	private JSBridgePreloadManager() {
	}

	public static JSBridgePreloadManager getInstance() {
		if (instance == null) {
			synchronized (JSBridgePreloadManager.class) {
				if (instance == null) {
					instance = new JSBridgePreloadManager();
				}
			}
		}
		return instance;
	}

	public void preloadRes(final String dirName, final String fileName, String url,final PreloadListener listener) {
		// dirName is appended to the base path with no separator added.
		String baseDir = FileUtils.getBaseDirPath() +  dirName;
		final String targetPath = baseDir + File.separator + fileName;
		// Canonical paths resolve ".." and links, so a dirName like "a/../../x" lands outside the
		// base and gets DOWNLOAD_FAILURE before anything is created.
		if (!isWithin(new File(FileUtils.getBaseDirPath()), new File(baseDir))
				|| !isWithin(new File(baseDir), new File(targetPath))) {
			if (listener != null) {
				listener.onResult(DOWNLOAD_FAILURE);
			}
			HLog.log(TAG, "jsbridge, preloadRes invalid path");
			return ;
		}
		GlobalFunctions.ensureDirectory(targetPath);
		// Any non-empty directory at the target counts as preloaded; its contents are not checked.
		boolean result = isPreloaded(targetPath);
		if (result) {
			if (listener != null) {
				listener.onResult(SUCCESS);
			}
			HLog.log(TAG, "jsbridge, preloadRes not need download");
			return ;
		}
		File baseFolder = new File(baseDir);
		if (baseFolder.isDirectory()) {// 如果存在不完整的文件，删除掉
			File[] files = baseFolder.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					// Keeps only the entry named fileName, so leftovers such as an earlier zip or
					// other bundles in this folder are removed.
					if (!TextUtils.equals(file.getName(), fileName)) {
						if (file.exists()) {
							FileUtils.deleteFile(file);
						}
					}
				}
			}
		}
		final String dstZipFile = targetPath + ".zip";
		HttpListener httpListener = new HttpListener<File>() {

			@Override
			public void onResponse(File file) {
				HLog.log(TAG, "jsbridge, preloadRes download onResponse");
				if (file != null && file.exists() && file.isFile()) {
					// Unzips into the target directory itself; SUCCESS is reported before the zip
					// is deleted.
					boolean result = FileUtils.unzip(file.getAbsolutePath(), targetPath);// 重命名成功
					if (result) {
						if (listener != null) {
							listener.onResult(SUCCESS);
						}
						FileUtils.deleteFile(file);// 删除资源压缩包
						LivingLog.logWarn("h5dev-preloadRes","下载压缩包并解压重命名成功");
						HLog.log(TAG, "jsbridge,preloadRes download and unzip success" + "--path:" + targetPath);
					} else {
						// 重命明失败
						FileUtils.deleteFile(file);// 删除资源压缩包
						// Removes partial output so the next call does not count it as already
						// preloaded.
						FileUtils.deleteFile(new File(targetPath));// 删除解压失败出现的不完整文件
						if (listener != null) {
							listener.onResult(UNZIP_FAILURE);
						}
						HLog.log(TAG, "jsbridge,preloadRes  unzip failure");
					}
				} else {
					// A missing or non-file download becomes an error with code 3 and is handled
					// by onFailure, which reports DOWNLOAD_FAILURE.
					HttpError httpError = new HttpError(StringUtils.getFormattedString(R.string.download_failed), 3);
					onFailure(httpError);
				}
			}

			@Override
			public void onFailure(HttpError error) {
				FileUtils.deleteFile(new File(dstZipFile));// 删除下载失败出现的不完整文件
				if (listener != null) {
					listener.onResult(DOWNLOAD_FAILURE);
				}
				HLog.log(TAG, "jsbridge,preloadRes  download failure");
			}
		};
		DownloadFileRequest request = new DownloadFileRequest(url, httpListener ) {
			@Override
			public File getFile() {
				return new File(dstZipFile);
			}

			@Override
			public void onDownloadProgress(long totolSize, long completeSize, boolean progress) {
			}
		};
		request.setNoCache(true);// 每次都拉新
		HttpClient.enqueue(request, false);
		HLog.log(TAG, "jsbridge, preloadRes download start");
	}

	/**
	 * True when child equals parent or lies below it. The separator suffix stops sibling names
	 * from matching, e.g. parent /base and child /base2/x give false, and a failed
	 * canonicalization counts as outside.
	 */
	private boolean isWithin(File parent, File child) {
		try {
			String parentPath = parent.getCanonicalPath();
			String childPath = child.getCanonicalPath();
			String prefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
			return childPath.equals(parentPath) || childPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isPreloaded(String targetPath) {
		File file = new File(targetPath);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {// 本地存在目标文件，不用下载
				return true;
			}
		}
		return false;
	}

	public interface PreloadListener {
		void onResult(int result);
	}
}
