/*
 * Maps music URLs and files to paths under one lazily chosen cache directory, and provides small
 * file helpers over it. initBaseDir picks that directory once, preferring external storage, then
 * the app's files directory, then a fixed path, and creates it. getCachePath, copyToCache,
 * copyFileTo, appendLine and readFileLines all build their paths by appending a name to it. Cache
 * names come from an MD5 of the URL string or, for copyToCache, of the file contents. The read
 * helpers return null when a file is missing or a read fails.
 */
package com.bralefen.music.helper;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.MD5Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 音乐cache 读写处理
 */
public class MusicFileController {
	
	/** 空间不足提示的键. **/
	public static final String NO_SIZE_TIPS_KEY = "no_size_tips";
	public static final long DEFAULT_SIZE = 100L;
	/** 音乐存储父路径. **/
	private static String baseDir;

	public static String getBaseDir() {
		// The directory is resolved and created on first use.
		if (baseDir == null) {
			initBaseDir();
		}
		return baseDir;
	}
	
	/**
	 * get path
	 * @param url
	 * @return
	 */
	public static String getCachePath(String url) {
		// Null or empty input yields null instead of a directory path.
		if (url == null || url.isEmpty()) {
			return null;
		}
		if (baseDir == null) {
			initBaseDir();
		}
		// baseDir always ends with '/', so the value of MD5Util.md5String(url) is appended as a plain file
		// name.
		return new StringBuffer().append(baseDir).append(MD5Util.md5String(url)).toString();
	}

	/**
	 * 把文本追加写入到appendfile.txt
	 * @param text
	 */
	public static void appendLine(String text) {
		// The text is appended exactly as given, with no line break, so calls with "a" then "b"
		// leave "ab". IO errors are printed and swallowed.
		try {
			File file = new File(getBaseDir() + "appendfile.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			  FileWriter fileWriter = new FileWriter(file.getAbsolutePath(), true);
	            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
	            bufferedWriter.write(text);
	            bufferedWriter.close();
	            System.out.println("Done");
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	}

	/**
	 * 从文件中复制，以文件的MD5为名
	 * @param file
	 * @return
	 * @throws IOException 
	 */
	public static String copyToCache(File file) throws IOException {
		String fileName = null;
		if(file != null && file.exists()){

				// The base directory is resolved before its name is used. The copy is named by its
				// content hash, so identical files map to the same cache path and a second copy
				// overwrites the first.
				initBaseDir();
				fileName = computeMd5(file);
	            copyBytes(file, baseDir+fileName);
		}
		return baseDir+fileName;
	}
    public static void deleteFile(String path){
    	if(TextUtils.isEmpty(path)){
			return;
    	}
    	FileUtils.deleteFile(path);
    }
	/**
	 * Only the first call chooses baseDir; later calls just recreate the directory if it has been
	 * deleted.
	 */
	private static void initBaseDir() {
		Context context = BaseApplication.getContext();
        if (baseDir == null) {
            try {
                // Exceptions from these storage checks are ignored and leave baseDir null, which
                // selects the fallback below.
                File externalDir = Environment.getExternalStorageDirectory();
                if (externalDir.exists() && externalDir.canRead() && externalDir.canWrite()) {
                    // Both branches end in a separator; for example, /mnt/sdcard gives
                    // /mnt/sdcard/hualian/kmusic/.
                    if (externalDir.getAbsolutePath().endsWith("/")) {
                        baseDir = externalDir.getAbsolutePath() + "hualian/kmusic/";
                    } else {
                        baseDir = externalDir.getAbsolutePath() + File.separator
                                + "hualian/kmusic/";
                    }
                }
            } catch (Exception e) {
            }
            if (baseDir == null) {
                if (context != null) {
                    File locaDir = context.getFilesDir();
                    if (locaDir.getAbsolutePath().endsWith("/")) {
                        baseDir = locaDir.getAbsolutePath() + "hualian/kmusic/";
                    } else {
                        baseDir = locaDir.getAbsolutePath() + File.separator + "hualian/kmusic/";
                    }
                } else {
                    // Last resort, used only when external storage is unusable and no Context is
                    // available.
                    baseDir = "/sdcard/hualian/music/";
                }
            }
        }
        File baseDirFile = new File(baseDir);
        if (!baseDirFile.exists())
            baseDirFile.mkdirs();
    }
	
	/**
	 * Streams the file through MD5 in 8 KB chunks and returns the digest as a signed decimal
	 * string. BigInteger(byte[]) reads the 16 bytes as two's complement, so a digest whose first
	 * byte is 0x80 or above gives a negative value with a leading '-'. Directories and read
	 * failures return null.
	 */
	private static String computeMd5(File file) {
            if(file.isFile()){
                MessageDigest digest = null;
                FileInputStream in = null;
                byte buffer[] = new byte[1024 * 8];
 
                int len;

                try {
                    digest = MessageDigest.getInstance("MD5");
                    in = new FileInputStream(file);
 
                    while((len = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, len);
                    }
 
                } catch (Exception ex) {
                    return null;
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                    }
                }
                return new BigInteger(digest.digest()).toString();
            }else
                return null;
    }
	/**
	 * 从文件中读取字符串
	 *
	 * @return
	 */
	public static String readFileLines(String fileName) {
		// The base directory is initialised first if it is not set yet.
		File file = new File(getBaseDir() + fileName);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			String s;
			while ((s = bufferedReader.readLine()) != null) {
				// Every line, including the last, gets a trailing newline, so a file holding lines
				// a and b reads back as a, newline, b, newline.
				sb.append(s + "\n");
			}
			bufferedReader.close();

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Copies one byte per read call. Both streams close even if a read or write throws, and an
	 * existing destination file is truncated and overwritten.
	 */
	private static void copyBytes(File src, String destPath) throws IOException {
		try (FileInputStream inStream = new FileInputStream(src);
			 FileOutputStream outStream = new FileOutputStream(destPath)) {
			int c;
			while ((c = inStream.read()) != -1) {
				outStream.write(c);
			}
		}
	}
	/**
	 * 从文件中复制另一个，并改名
	 * @param file
	 * @return
	 * @throws IOException 
	 */
	public static String copyFileTo(File file,String name) throws IOException {
		// name is relative to the base directory. If the source is null or missing, nothing is
		// copied, but the path is returned either way.
		String fileName = name;
		if(file != null && file.exists()){
				initBaseDir();
	            copyBytes(file, baseDir + fileName);
		}
		return baseDir + fileName;
	}

	/**
	 * 从文件中读取字符串
	 * 
	 * @return
	 */
	public static String readFileConcat(String fileName) {
		// fileName is a full path. Unlike readFileText, line breaks are dropped, so lines a and b
		// read back as "ab".
		File file = new File(fileName);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			String s;
			while ((s = bufferedReader.readLine()) != null) {
				sb.append(s);
			}
			bufferedReader.close();

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从文件中读取字符串
	 * 
	 * @return
	 */
	public static String readFileText(String fileName) {
		// Takes a full path; each line gets a trailing newline, as in readFileLines.
		File file = new File(fileName);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			String s;
			while ((s = bufferedReader.readLine()) != null) {
				sb.append(s + "\n");
			}
			bufferedReader.close();

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文件存在就读
	 * @return
	 */
	public static String readFileIfExists(String fileName) {
		// The null check comes first because new File(null) throws a NullPointerException.
		if(fileName==null || !new File(fileName).exists()){
			return null;
		}

		return readFileText(fileName);
	}
	
	/**
	 * 拿到外部存储的可用空间(MB)
	 * 
	 * @return
	 */
	public static long getAvailableSpaceMb(){
		// Free bytes are available blocks times block size, truncated to whole megabytes by
		// integer division. For example, 2,000,000 blocks of 4096 bytes are 8,192,000,000 bytes,
		// which gives 7812.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());  
		long blockSize = statFs.getBlockSize();  
		long availableBlocks = statFs.getAvailableBlocks();
		 return availableBlocks * blockSize/ 1024 / 1024;  
	}

}
