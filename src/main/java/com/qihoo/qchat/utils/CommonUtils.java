/*
 * Static helpers for the chat layer: lenient number parsing, trace and QR payload strings, bitmap
 * and file byte conversion, and per-user cache directory paths. The cache paths combine the
 * external cache directory, a hashed per-user folder memoized in two static fields, and a
 * conversation bucket.
 */
package com.qihoo.qchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.util.HashHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class CommonUtils {

	/**
	 * MD5 folder name for the user in mPersonalUserId. The two fields are recomputed together
	 * whenever the current user id changes.
	 */
	private static String mPersonalFolder;

	private static String mPersonalUserId;

	/**
	 * 智能将字符串转为数字，失败返回0
	 * 
	 * @param s
	 * @return
	 */
	public static long str2long(String s) {
		if(TextUtils.isEmpty(s)){
			return 0;
		}
		// Overflow, stray characters and a null string all fall through to 0, so 0 cannot be told
		// apart from a failure.
		try {
			return Long.parseLong(s);
		} catch (Throwable e) {
		}
		return 0;
	}

	/**
	 * 同str2long
	 * 
	 * @param s
	 * @return
	 */
	public static int str2int(String s) {
		if(TextUtils.isEmpty(s)){
			return 0;
		}
		try {
			return Integer.parseInt(s);
		} catch (Throwable e) {
		}
		return 0;
	}

	/**
	 * 生成数据跟踪ID
	 * 
	 * @return
	 */
	public static String genTraceId() {
		long nowtime = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append(UUID.randomUUID().toString());
		sb.append(Math.random());
		sb.append(nowtime);

		try {
			InitConfig cfg = GlobalConfig.getInitConfig();
			if (cfg != null) {
				sb.append(cfg.appID);
			} else {
				sb.append(0);
			}
		} catch (Throwable e) {
			sb.append(0);
		}
		try {
			sb.append(QChatAgent.getInstance().getUserId());
		} catch (Throwable e) {
			sb.append(GlobalConfig.DEFAULT_USER_ID);
		}

		String traceid = HashHelper.sha1(sb.toString());
		return nowtime + "." + traceid;
	}
	
	/**
	 * Payload is "data:appid:deviceid:millis:sha1" encoded with Base64.DEFAULT, which inserts line
	 * breaks. Returns null for empty data or when no init config is set.
	 */
	public static String QRCodeEncrypt(String data){
		if(TextUtils.isEmpty(data)){
			return null;
		}
		InitConfig cfg = GlobalConfig.getInitConfig();
		if(cfg == null){
			return null;
		}
		
		String enc_str = data + ":" + genQRTrace(cfg.appID, cfg.deviceID);
		return Base64.encodeToString(enc_str.getBytes(), Base64.DEFAULT);
	}
	
	private static String genQRTrace(int appid , String deviceid) {
		long now = System.currentTimeMillis();
		String dat = appid + ":" + deviceid + ":" + now;
		// The hash covers the appid, deviceid and time string with a fixed suffix, so a reader
		// holding that suffix can check those three fields.
		return dat + ":" + HashHelper.sha1(dat + "salt");
	}

	
	
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100; any transparency in the bitmap is not kept.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);        
		return baos.toByteArray();
	}

	/**
	 * Returns null for an empty array or for bytes BitmapFactory cannot decode; a null array
	 * throws.
	 */
	public static Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}

	/**
	 * Returns null on any missing file or read error, which is printed rather than thrown.
	 */
	public static byte[] getFileBytes(String filePath) {
		File file = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		byte[] bytes = null;
		try {
			file = new File(filePath);
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(2048);
			byte[] b = new byte[2048];
			int len = 0;
			while ((len = fis.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			fis.close();
			bos.close();
			bytes = bos.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bytes;
	}

	/**
	 * Paints an opaque white rounded rectangle, then draws the source with SRC_IN, so only pixels
	 * inside the rounded shape remain and the corners are transparent. round is the corner radius
	 * in pixels.
	 */
	public static Bitmap getFileBytesWithRoundCorner(Bitmap bitmap ,int round){
		if(bitmap == null)
			return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectf = new RectF(rect);
        float roundPix = round;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(rectf, roundPix, roundPix, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
	
	/**
	 * true only if the whole array was written and the stream closed; any failure yields false and
	 * a best-effort close.
	 */
	public static boolean bytes2File(File file, byte[] data) {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			outStream.write(data);
			outStream.flush();
			outStream.close();
			return true;
		} catch (Throwable e) {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Throwable t) {
			}
		}
		return false;
	}

	/**
	 * 生成用户的数据库密码token
	 * 
	 * @param appkey
	 * @return
	 */
	public static String getDbPassword(String appkey) {
		if(TextUtils.isEmpty(appkey)){
			return "";
		}
		String key = "im_qchat_";
		key += appkey;
		StringBuilder sb = new StringBuilder();
		sb.append(HashHelper.sha1(key).substring(0, 7));

		return sb.toString().toLowerCase();
	}

	/**
	 * 计算字串对应Crc32值
	 * 
	 * @param string
	 * @return
	 */
	public static long getCrc32(String string) {
		// Uses the platform default charset; the result lies in 0 to 2^32-1. A null string throws.
		CRC32 crc = new CRC32();
		crc.update(string.getBytes());
		return crc.getValue();
	}

	/**
	 * 将时间戳转换成日期，返回日期格式串
	 * 
	 * @param time
	 * @return (ex. 20110827)
	 */
	public static String convDate(long time) {
		Date date = new Date(time);
		// The pattern is fixed, but the day shown depends on the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return format.format(date);
	}

	/**
	 * 当前时间，秒
	 * 
	 * @return
	 */
	public static int currentSecond() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	// ////////// Cache 目录 //////////
	/**
	 * 获取语音缓存目录
	 * 
	 * @param context
	 * @param cid
	 * @return
	 */
	public static String getCacheVoiceDir(Context context, long cid) {
		String dir = getCacheDir(context);
		if (dir == null) {
			return null;
		}
		return dir + getHashConversationDir(cid) + "voice/";
	}

	/**
	 * 获取视频缓存目录
	 * 
	 * @param context
	 * @param cid
	 * @return
	 */
	public static String getCacheVideoDir(Context context, long cid) {
		return getCacheDir(context) + getHashConversationDir(cid) + "video/";
	}

	/**
	 * 获取图片缓存目录
	 * 
	 * @param context
	 * @param cid
	 * @return
	 */
	public static String getCacheImageDir(Context context, long cid) {
		return getCacheDir(context) + getHashConversationDir(cid) + "image/";
	}

	/**
	 * 获取本人数据根缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getCacheDir(Context context) {
		// Yields "<external cache>/qchat/<user hash>/" with a trailing slash, or null when
		// getCacheDir(context, folder) fails.
		String folder = "/qchat/" + getPersonalCacheDir();
		File file = getCacheDir(context, folder);
		if (file != null) {
			return file.getAbsolutePath() + "/";
		}
		return null;
	}

	private static String getPersonalCacheDir() {
		try {
			String userId = String.valueOf(QChatAgent.getInstance().getUserId());
			// Recomputes only when the user id differs from the one the folder was built for, so a
			// user switch moves to a new folder.
			if (mPersonalFolder == null || !userId.equals(mPersonalUserId)) {
				mPersonalFolder = MD5Utils.getMD5("qchat_cache_" + userId);
				mPersonalUserId = userId;
			}
		} catch (Throwable e) {
			return "tmp_cache";
		}
		return mPersonalFolder;
	}

	/**
	 * 获取根缓存目录
	 * 
	 * @param context
	 * @param folder
	 * @return
	 */
	private static File getCacheDir(Context context, String folder) {
		File dir = context.getExternalCacheDir();
		if (null != dir) {
			final File ret = new File(dir, folder);
			// mkdirs returns false when the directory already exists, so existence is checked
			// before treating it as a failure.
			if (!ret.mkdirs() && (!ret.exists() || !ret.isDirectory())) {
				return null;
			}
			return ret;
		}
		return null;
	}

	/**
	 * Buckets by the last two decimal digits, e.g. cid 12345 gives "45/12345/". Zero or negative
	 * ids go under "err/", e.g. "err/0/".
	 */
	private static String getHashConversationDir(long cid) {
		if (cid <= 0) {
			return "err/" + cid + "/";
		}
		return ((int) (cid % 100)) + "/" + cid + "/";
	}

	public static String getCacheHashName(String srcId) {
		try {
			String hash = MD5Utils.getMD5(srcId);
			// Fans out by the first two hash characters, e.g. a hash "ab3f…" becomes "a/b/ab3f…".
			// If hashing throws, the raw id is placed under "tmp/".
			return hash.substring(0, 1) + "/" + hash.substring(1, 2) + "/" + hash;
		} catch (Throwable e) {
		}
		return "tmp/" + srcId;
	}
	
	/**
	 * [1, 2, 3] with ',' gives "1,2,3". An empty list makes substring(0, -1) throw, and a null
	 * list throws as well; both are caught and return "".
	 */
	public static String join(List<?> ids, char seperate) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Object id : ids) {
				sb.append(id);
				sb.append(seperate);
			}
			String cursor = sb.toString();
			return cursor.substring(0, cursor.length() - 1);
		}catch (Throwable t){
			t.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 根据缓存数据，生成缓存Key
	 * 
	 * @param data
	 * @return
	 */
	public static String genS3DataKey(String data) {
		return HashHelper.sha1(data);
	}
	
	public static String nicknameEncode(String name){
		return name;
	}
	
	public static String nicknameDecode(String name){
		return name;
	}
	
	public static int bool2int(boolean b){
		return b ? 1 : 0;
	}
	
	/**
	 * Only positive values map to true; zero and negatives give false.
	 */
	public static boolean int2bool(int i){
		return i >0 ? true : false;
	}
}
