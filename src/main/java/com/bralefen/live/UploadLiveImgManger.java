/*
 * Decides whether a picked image can be uploaded as it is or must be compressed first, then hands
 * the path to upload to UploadCallBack.onCompressed. Unrotated files up to SIZE_THRESHOLD pass
 * straight through. Other files go to NativeBitmapUtil.a with a quality chosen from the file size
 * and an image cache directory. compressListener then reports back, using imagePath for the
 * original path.
 */
package com.bralefen.live;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

import java.io.File;

import net.bither.util.NativeBitmapUtil;

public class UploadLiveImgManger {
	//300k
	public static final int SIZE_THRESHOLD = 100*1024*3;

	//1m
	public static final int COMPRESS_SIZE_BASE = 1024 * 1024;

	private String imagePath = "";

	public interface UploadCallBack{
		void onCompressed(String originalPath, String realUploadPath);
	}

	private UploadCallBack callBack = null;
	
	private long compressStartTime;

	public void upload(String path, UploadCallBack callBack){
		this.callBack = callBack;
		imagePath = path;
		// 无旋转且足够小的图片直接上传，否则先压缩
		if(GlobalFunctionsLite.getExifRotation(path) == 0 && new File(path).length() <= SIZE_THRESHOLD){
			if (this.callBack != null) {
				this.callBack.onCompressed(imagePath, path);
			}
		}else{
			long fileLength = new File(path).length();
			int compressOption = 50;
			// Larger files get lower quality: 600 KB gives 80, 1.5 MB gives 75, 2.5 MB gives 60, 4
			// MB gives 50, and 5 MB or more gives 30.
			if (fileLength < COMPRESS_SIZE_BASE) {
				compressOption = 80;
			} else if (fileLength >= COMPRESS_SIZE_BASE && fileLength < 2*COMPRESS_SIZE_BASE) {
				compressOption = 75;
			} else if (fileLength >= 2*COMPRESS_SIZE_BASE && fileLength < 3*COMPRESS_SIZE_BASE) {
				compressOption = 60;
			} else if (fileLength >= 3*COMPRESS_SIZE_BASE && fileLength < 5*COMPRESS_SIZE_BASE) {
				compressOption = 50;
			} else {
				compressOption = 30;
			}
			compressStartTime = System.currentTimeMillis();
			NativeBitmapUtil.a(path, compressOption, FileUtils.getImageCachePath(BaseApplication.getContext()), compressListener);
			LivingLog.e("ywl", "压缩前图片大小="+getFileSizeMb(path)+" || compressOption="+compressOption);
		}

	}

	public static float getFileSizeMb(String filePath) {
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			// Bytes divided by 1048576, so 1572864 bytes gives 1.5; an empty path or a missing
			// file gives 0.
			return new File(filePath).length() / ((float) COMPRESS_SIZE_BASE);
		}
		return 0;
	}

	private NativeBitmapUtil.BitmapCompressListener compressListener = new NativeBitmapUtil.BitmapCompressListener() {

		@Override
		public void a(String path) {
			if (callBack != null) {
				callBack.onCompressed(imagePath, imagePath);
			}
		}

		@Override
		public void a(Bitmap bitmap, String compressedImagePath) {
			if (callBack != null) {
				callBack.onCompressed(imagePath, compressedImagePath);
			}
			LivingLog.e("ywl", "压缩前图片大后=" + getFileSizeMb(compressedImagePath) + " || 压缩时间="+(System.currentTimeMillis()-compressStartTime));
		}
	};
	
}
