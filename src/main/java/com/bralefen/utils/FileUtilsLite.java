package com.bralefen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files and the app's folders: every folder path that a getter gives ends with a separator and
 * exists once it is returned.
 */
public class FileUtilsLite {

	/** The app's root folder: its external files folder where storage is mounted, else its own. */
	public static String getRootDir() {
		Context context = AppEnvLite.getContext();
		File dir = null;
		if (DiskUtils.isSdcardMounted()) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		String path = dir.getAbsolutePath() + File.separator;
		ensureDir(path);
		return path;
	}

	public static String getRootPath() {
		return getRootDir();
	}

	public static String getRootDirPath() {
		return getRootDir();
	}

	public static String getAppDirPath() {
		return getRootDir();
	}

	/** A folder under the root, made if missing. */
	protected static String subDir(String name) {
		String path = getRootDir() + name + File.separator;
		ensureDir(path);
		return path;
	}

	public static String getCacheDir() {
		return subDir("cache");
	}

	public static String getCacheDirPath() {
		return getCacheDir();
	}

	public static String getCacheDirPath(Context context) {
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}

	public static String getTempDir(Context context) {
		String path = context.getCacheDir().getAbsolutePath() + File.separator + "temp" + File.separator;
		ensureDir(path);
		return path;
	}

	public static String getDataDirPath() {
		return AppEnvLite.getContext().getFilesDir().getAbsolutePath();
	}

	public static String getResDir() {
		return subDir("res");
	}

	public static String getResourceDir() {
		return subDir("resource");
	}

	public static String getMountDir() {
		return subDir("mount");
	}

	public static String getMountsDir() {
		return getMountDir();
	}

	public static String getBorderDir() {
		return subDir("border");
	}

	public static String getBordersDir() {
		return getBorderDir();
	}

	public static String getMedalDir() {
		return subDir("medal");
	}

	public static String getMedalsDir() {
		return getMedalDir();
	}

	public static String getNoticeDir() {
		return subDir("notice");
	}

	public static String getAppMediaDir() {
		return subDir("media");
	}

	/** The public folder that saved pictures go to, so that the gallery shows them. */
	public static String getSaveImageDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String path = dir.getAbsolutePath() + File.separator;
		ensureDir(path);
		return path;
	}

	public static String getVideoSaveDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		String path = dir.getAbsolutePath() + File.separator;
		ensureDir(path);
		return path;
	}

	public static boolean ensureDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean mkdirs(String path) {
		return ensureDir(path);
	}

	public static boolean makeDirs(String path) {
		return ensureDir(path);
	}

	/** Keeps the folder's media out of the gallery. */
	public static void configureDir(String path) {
		File noMedia = new File(path, ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/** Deletes a file, or a folder with all that it holds. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		return !TextUtils.isEmpty(path) && deleteFile(new File(path));
	}

	public static boolean delete(File file) {
		return deleteFile(file);
	}

	public static boolean delete(String path) {
		return deleteFile(path);
	}

	public static boolean deletePath(String path) {
		return deleteFile(path);
	}

	public static boolean deleteDir(String path) {
		return deleteFile(path);
	}

	public static boolean copyFile(File src, File dest) {
		if (src == null || !src.isFile() || dest == null) {
			return false;
		}
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (InputStream in = new FileInputStream(src)) {
			return writeStream(in, dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyFile(String src, String dest) {
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
			return false;
		}
		return copyFile(new File(src), new File(dest));
	}

	protected static boolean writeStream(InputStream in, File dest) throws IOException {
		try (OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return true;
		}
	}

	public static boolean copyAssetFile(Context context, String assetName, String destPath) {
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (InputStream in = context.getAssets().open(assetName)) {
			return writeStream(in, dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyAssetToFile(Context context, String assetName, String destPath) {
		return copyAssetFile(context, assetName, destPath);
	}

	public static boolean copyAsset(Context context, String assetName, String destPath) {
		return copyAssetFile(context, assetName, destPath);
	}

	/** Copies an asset into the app's files folder under its own name. */
	public static boolean copyAssetToFilesDir(Context context, String assetName) {
		return copyAssetFile(context, assetName, new File(context.getFilesDir(), assetName).getAbsolutePath());
	}

	public static boolean unzip(String zipPath, String destDir) {
		return unzip(zipPath, destDir, "");
	}

	/** Unzips into destDir, each entry's path starting with prefix. */
	public static boolean unzip(String zipPath, String destDir, String prefix) {
		if (!fileExists(zipPath) || TextUtils.isEmpty(destDir)) {
			return false;
		}
		File root = new File(destDir);
		root.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			String rootPath = root.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(root, (prefix == null ? "" : prefix) + entry.getName());
				if (!out.getCanonicalPath().startsWith(rootPath)) {
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					writeStream(zip, out);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String readFileToString(String path) {
		if (!fileExists(path)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	public static String readFile(String path) {
		return readFileToString(path);
	}

	public static boolean writeFile(String path, String content, boolean append) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file, append)) {
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Tells the media scanner of a file, so that the gallery shows it. */
	public static void scanFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
		AppEnvLite.getContext().sendBroadcast(intent);
	}

	public static void scanMediaFile(String path) {
		scanFile(path);
	}

	public static void refreshGallery(String path) {
		scanFile(path);
	}

	public static void addToGallery(String path) {
		scanFile(path);
	}
}
