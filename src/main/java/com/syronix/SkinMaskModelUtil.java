/*
 * Copies the AwSkinMaskModel asset folder into the app's files directory and checks whether that
 * copy is complete. A file counts as current when its length equals the asset stream's available()
 * count. Copying skips files that already pass this check, and isModelExists returns false at the
 * first file that fails it. Static helpers create a .nomedia marker and report free space in
 * megabytes.
 */
package com.syronix;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkinMaskModelUtil {
	private static final String MODEL_DIR_NAME = "AwSkinMaskModel";
	private static final String TAG = "SkinMaskModelUtil";

	/**
	 * 将assets中model文件夹的文件复制到应用files目录下
	 */
	public void copyModelsFromAssets(Context appContext) {
		String destBasePath = getModelPath(appContext);
		File modelPathDir = new File(destBasePath);
		if (!modelPathDir.exists()) {
			// A failed mkdirs is only logged; the later writes then fail inside copyStreamToFile
			// and are printed there.
			boolean res = modelPathDir.mkdirs();
			if (!res) {
				Log.w(TAG, "mkdirs error");
			}
		}
		AssetManager mgr = appContext.getAssets();
		try {
			// 读到model的内容
			String[] filesInAssets = mgr.list(MODEL_DIR_NAME);
			for (String filename : filesInAssets) {
				File destFile = new File(destBasePath + File.separator + filename);
				InputStream in = mgr.open(MODEL_DIR_NAME + File.separator + filename);
				if (destFile.exists()) {
					// Asset 2048 bytes with file 2048 is skipped; with file 1000 it is copied
					// again.
					if (in.available() == destFile.length()) {
						closeQuietly(in);
						continue;
					}
				}
				// copyStreamToFile closes in, so the stream is closed on both the skip path and
				// the copy path.
				copyStreamToFile(in, destFile);
			}

		} catch (IOException e) {
			// An IOException here stops the loop, so the remaining files are not copied.
			e.printStackTrace();
		}

	}

	private void copyStreamToFile(InputStream in, File destFile) {
		// The data is written to a sibling temp file first. After a complete copy and out closes,
		// a non-empty temp file replaces destFile by delete and then rename. An empty or
		// incomplete temp file leaves destFile untouched.
		File tempFile = new File(destFile.getPath() + ".qihooTemp");
		FileOutputStream out = null;
		boolean copied = false;
		try {
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			copied = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			if (out != null) {
				try {
					out.close();
					if (copied && tempFile.exists() && tempFile.length() > 0) {
						if (destFile.exists()) {
							boolean deleted = destFile.delete();
							if (!deleted)
								Log.w(TAG, "delete error:" + destFile);
						}
						boolean res = tempFile.renameTo(destFile);
						if (!res) {
							Log.w(TAG, "renameTo error:" + tempFile);
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取本地Models存放路径
	 */
	public static String getModelPath(Context appContext) {
		// Resolves to <filesDir>/AwSkinMaskModel and logs the path on every call.
		String dstBasePath = appContext.getFilesDir().getAbsolutePath() + File.separator + MODEL_DIR_NAME;
		Log.d(TAG, "getModelPath path:" + dstBasePath);
		return dstBasePath;
	}

	/**
	 * 判断所需的models文件是不是都已经创建
	 * 
	 */
	public static boolean isModelExists(Context mAppContext) {
		// Starts true, so an empty asset folder counts as all models present.
		boolean fileExists = true;
		InputStream ins = null;
		try {
			AssetManager assetManager = mAppContext.getAssets();
			String[] filesInAssets = assetManager.list(MODEL_DIR_NAME);
			for (String fileName : filesInAssets) {
				File modelFile = new File(getModelPath(mAppContext) + "/" + fileName);
				String modelAssetPath = MODEL_DIR_NAME + "/" + fileName;
				if (modelFile.exists()) {
					ins = assetManager.open(modelAssetPath);
					if (ins.available() == modelFile.length()) {
						try {
							ins.close();
							ins = null;
						} catch (IOException closeException) {
							closeException.printStackTrace();
						}
						continue;
					}
					fileExists = false;
					break;
				} else {
					fileExists = false;
					break;
				}
			}
		} catch (IOException e) {
			// An IOException returns whatever fileExists held at that point, which can still be
			// true.
			Log.w(TAG, "isModleExists e:" + e);
			e.printStackTrace();
		} finally {
			closeQuietly(ins);
		}
		return fileExists;
	}

	/**
	 * Close failures are swallowed so cleanup never throws.
	 */
	private static void closeQuietly(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 在指定目录创建一个.nomedia文件
	 * 
	 */
	public static void createDirWithNoMedia(String dirName) {
		File dirFile = new File(dirName);
		if (!dirFile.exists()) {
			// The mkdirs result is ignored; if the folder is missing, createNewFile throws and the
			// exception is printed.
			dirFile.mkdirs();
		}

		// Android's media scanner skips directories that contain a .nomedia file.
		File nomediaFile = new File(dirFile.getPath() + "/.nomedia");
		try {
			if (!nomediaFile.exists()) {
				nomediaFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private static long getAvailableBytes(String path) {
		StatFs statFs = new StatFs(path);
		statFs.restat(path);
		// Both values are stored as long before multiplying, so large volumes do not overflow int:
		// 4096 × 1,000,000 blocks gives 4,096,000,000 bytes.
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		return blockSize * blocks;
	}

	/**
	 * 返回剩余空间
	 * 
	 */
	public static long getAvailableStorageMb(String dirName) {
		try {
			// Integer division rounds down: 4,096,000,000 bytes / 1,048,576 gives 3906 MB.
			long availableSize = getAvailableBytes(dirName) / (1024L * 1024);
			Log.d(TAG, "isLowModelsStorage availableSize :" + availableSize);
			return availableSize;
		} catch (Exception e) {
			Log.w(TAG, "isLowModelsStorage Exception " + e);
			// An IllegalArgumentException, which StatFs throws for an unusable path, gives 0 MB.
			// Any other exception gives 1024 MB.
			if (e instanceof IllegalArgumentException) {
				return 0;
			} else {
				Log.d(TAG, "isLowModelsStorage false");
				return 1024;
			}
		}
	}

}
