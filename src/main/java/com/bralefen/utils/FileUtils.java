package com.bralefen.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's files by what they hold (gifts, effects, captures, temp images), on top of
 * {@link FileUtilsLite}. Folder paths end with a separator and exist once returned.
 */
public class FileUtils extends FileUtilsLite {

	/** The bar rooms' resources. */
	public static final File BarResFolder = new File(getRootDir(), "bar" + File.separator);

	public static String getBaseDir() {
		return getRootDir();
	}

	public static String getBaseDirPath() {
		return getRootDir();
	}

	public static boolean isDirAvailable(String path) {
		File dir = new File(path);
		return dir.isDirectory() && dir.canWrite();
	}

	public static String getGiftEffectPath() {
		return subDir("gift_effect");
	}

	public static String getGiftEffectDir() {
		return getGiftEffectPath();
	}

	public static String getGiftEffectRoot() {
		return getGiftEffectPath();
	}

	public static String getRepeatEffectDir() {
		return subDir("gift_effect_repeat");
	}

	public static String getGiftPngDir() {
		return subDir("gift_png");
	}

	public static String getFaceAnimDir() {
		return subDir("face_anim");
	}

	public static String getFaceAnimPath() {
		return getFaceAnimDir();
	}

	public static String getFaceuRootPath() {
		return subDir("faceu");
	}

	public static String getFaceuResDir() {
		return subDir("faceu_res");
	}

	public static String getH5ResDir() {
		return subDir("h5res");
	}

	public static String getRecordDir() {
		return subDir("record");
	}

	public static String getFileDir() {
		return subDir("file");
	}

	public static String getImageCacheDir() {
		return subDir("image_cache");
	}

	public static String getImageCacheDir(Context context) {
		return getImageCacheDir();
	}

	public static String getImageCachePath(Context context) {
		return getImageCacheDir() + System.currentTimeMillis() + ".jpg";
	}

	public static String getAppCachePath() {
		return getCacheDir();
	}

	public static String getCacheRootPath() {
		return getCacheDir();
	}

	public static String getCacheFilesDir() {
		return getCacheDir();
	}

	public static String getAppCacheDir(Application application) {
		return application.getCacheDir().getAbsolutePath() + File.separator;
	}

	public static String getCacheDirectory(Context context) {
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}

	/** The cached copy of a downloaded file, or "" while it is not on disk. */
	public static String getCachePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String path = getCacheDir() + MD5Util.md5String(url);
		return fileExists(path) ? path : "";
	}

	public static String getTempDir() {
		return subDir("temp");
	}

	public static String getTempFilesDir() {
		return getTempDir();
	}

	public static String getTempFilePath(Context context) {
		return getTempDir() + System.currentTimeMillis() + ".tmp";
	}

	public static String getTempImagePath(Context context) {
		return getTempDir() + "img_" + System.currentTimeMillis() + ".jpg";
	}

	public static String createTempImagePath(Context context) {
		return getTempImagePath(context);
	}

	public static String getShareImagePath(Context context) {
		return getTempDir() + "share_" + System.currentTimeMillis() + ".jpg";
	}

	public static String createPhotoPath(Context context) {
		return getTempDir() + "photo_" + System.currentTimeMillis() + ".jpg";
	}

	public static String getCaptureDir() {
		return subDir("capture");
	}

	public static String getCaptureDir(Context context) {
		return getCaptureDir();
	}

	public static String getAppCaptureDir(Context context) {
		return getCaptureDir();
	}

	public static String getCaptureFilePath(Context context) {
		return getCaptureDir() + "capture_" + System.currentTimeMillis() + ".jpg";
	}

	public static String getSnapshotPath(Context context) {
		return getCaptureDir() + "snapshot_" + System.currentTimeMillis() + ".jpg";
	}

	public static String getPublicCaptureDir() {
		return getSaveImageDir();
	}

	public static String getPictureDir() {
		return getSaveImageDir();
	}

	public static String getAlbumDir() {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
		ensureDir(path);
		return path;
	}

	/** A folder of its own, under the root, for the given name. */
	public static String getStoragePath(String name) {
		return subDir(name);
	}

	public static String getFileName(String path) {
		return TextUtils.isEmpty(path) ? path : new File(path).getName();
	}

	public static boolean isFileExists(String path) {
		return exists(path);
	}

	public static boolean dirExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isDirectory();
	}

	public static boolean createDir(String path) {
		return ensureDir(path);
	}

	public static boolean createFolder(String path) {
		return ensureDir(path);
	}

	/** Makes the file's folder and takes away an older file at its place. */
	public static void prepareFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		deleteFile(file);
	}

	public static boolean copy(File src, File dest) {
		return copyFile(src, dest);
	}

	public static boolean deleteDirectory(String path) {
		return deleteFile(path);
	}

	/** Empties a folder and keeps it. */
	public static void clearDirectory(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}

	public static String readString(String path) {
		return readFileToString(path);
	}

	public static String readFileAsString(String path) {
		return readFileToString(path);
	}

	public static boolean writeFile(String path, byte[] data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Downloads a picture into the gallery's folder, off the main thread. */
	public static void saveImage(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		JobWorker.submit_IO(new Runnable() {
			@Override
			public void run() {
				File dest = new File(getSaveImageDir(), "save_" + MD5Util.md5String(url) + ".jpg");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try (InputStream in = connection.getInputStream()) {
						if (writeStream(in, dest)) {
							scanFile(dest.getAbsolutePath());
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void saveImage(Context context, String url) {
		saveImage(url);
	}

	public static void notifyGallery(String path) {
		scanFile(path);
	}

	public static void notifyMediaScanner(String path) {
		scanFile(path);
	}

	public static boolean checkMd5(File file, String md5) {
		try {
			return file != null && file.isFile() && md5 != null && md5.equalsIgnoreCase(MD5Util.md5File(file));
		} catch (IOException e) {
			return false;
		}
	}

	public static void zipFiles(File zipFile, File[] files) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					int n;
					while ((n = in.read(buffer)) != -1) {
						zip.write(buffer, 0, n);
					}
				}
				zip.closeEntry();
			}
		}
	}
}
