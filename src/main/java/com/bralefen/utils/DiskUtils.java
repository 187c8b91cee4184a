/*
 * Builds absolute paths for the app's working directories and creates each one on demand before
 * returning it. Most getters append a fixed subfolder name to the root from FileUtilsLite and call
 * ensureDir on the result. The danmaku and qrcode folders instead sit inside the cache directory
 * chosen by getCacheDirectory. A free-space check reports whether the root's volume still has
 * room.
 */
package com.bralefen.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/**
 * 
 * @description: 磁盘目录工具类
 */
public class DiskUtils {

	/**
	 * 
	 * @方法描述 获取SDCard状态
	 * @return true=已挂载；false=未挂载
	 */
	public static boolean isSdcardMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static String getBaseDir() {

		// Each getter below appends its subfolder name with no separator, so the root must end
		// with a separator for these to be its children.
		return FileUtilsLite.getRootDir();
	}

	public static String getCrashDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("crash/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();

	}

	public static String getMusicDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("music/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getAnimDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("anim/");
		FileUtilsLite.ensureDir(sb.toString());
		// Only the anim and mv folders get this extra configureDir step after creation.
		FileUtilsLite.configureDir(sb.toString());
		return sb.toString();
	}

	public static String getMvDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("mv/");
		FileUtilsLite.ensureDir(sb.toString());
		FileUtilsLite.configureDir(sb.toString());
		return sb.toString();
	}

	/**
	 * No separator is inserted, which is fine because getMvDir always ends with "mv/"; a null
	 * video gives a path ending in "null".
	 */
	public static String getMvFilePath(String video) {
		return getMvDir() + video;
	}

	public static String getCacheDirectory() {
		// The internal cache is the result whenever external media is not mounted.
		String cacheDirPath = AppEnvLite.getContext().getCacheDir().getAbsolutePath();
		if (isSdcardMounted()) {
			// Reset so that a failed external lookup shows up as empty and falls through to the
			// root-based folder below.
			cacheDirPath = "";
			try {
				// getExternalCacheDir can return null, and the resulting exception is caught here,
				// leaving the path empty.
				cacheDirPath = AppEnvLite.getContext().getExternalCacheDir().getAbsolutePath();
			} catch (Exception e) {
				// 外部缓存目录不可用时使用下方的备用目录
			}
			// Example: media mounted but no external cache gives the root followed by "cache",
			// created via ensureDir.
			if (TextUtils.isEmpty(cacheDirPath)) {
				File cacheDir = new File(getBaseDir(), "cache");
				FileUtilsLite.ensureDir(cacheDir.getAbsolutePath());
				cacheDirPath = cacheDir.getAbsolutePath();
			}
		}
		return cacheDirPath;

	}

	public static String getDanmakuDir() {
		// The path has no trailing separator, unlike the root-based getters. mkdir creates only
		// this last folder, so its parent must already exist.
		String cacheDirPath = getCacheDirectory() + File.separator + "danmaku";
		File file = new File(cacheDirPath);
		if (!file.exists())
			file.mkdir();
		return cacheDirPath;
	}

	public static String getInternalCacheDir() {
		return AppEnvLite.getContext().getCacheDir().getAbsolutePath();
	}

	public static String getVideoDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("video/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getTempDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("temp/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getThumbDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("thumb/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getRecFileDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("rec_file/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getAudioDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("audio/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getChatlogDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("chatlog/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getErrDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("err/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getHttpDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("http/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	public static String getLogDir() {
		StringBuffer sb = new StringBuffer();
		sb.append(getBaseDir());
		sb.append("log/");
		FileUtilsLite.ensureDir(sb.toString());
		return sb.toString();
	}

	/**
	 * 获取二维码存储路径
	 */
	public static String getQrcodeDir() {
		// Same pattern as getDanmakuDir: a folder in the chosen cache directory, created if
		// missing, returned without a trailing separator.
		String cacheDirPath = getCacheDirectory() + File.separator + "qrcode";
		File file = new File(cacheDirPath);
		if (!file.exists())
			file.mkdir();
		return cacheDirPath;
	}

	/**
	 * 可用空间是否不少于10MB
	 */
	public static boolean isStorageSpaceEnough() {
		StatFs statfs = new StatFs(FileUtilsLite.getRootDir());
		long availableMemory = 0;
		// API 18 and above use the long getters, since the int getters are deprecated there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    availableMemory =statfs.getBlockSizeLong()*statfs.getAvailableBlocksLong()/1024/1024;
		}else {
		    // The cast to long happens before multiplying, so block size times block count cannot
		    // overflow int.
		    availableMemory =(long) statfs.getBlockSize()*statfs.getAvailableBlocks()/1024/1024;
		}
		// Integer division floors the result. For example, 4096-byte blocks times 5000 free blocks
		// is 20,480,000 bytes, which floors to 19 MB and returns true.
		return availableMemory >= 10;

	}
}
