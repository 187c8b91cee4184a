/*
 * Uploads a PreparePhotoBean's image in two stages. It compresses the source file when no
 * compressed path exists yet, then posts the compressed file to the image upload URL and stores
 * the returned URL on the bean. The bean is the shared state: isUploading is set at the start and
 * cleared on a matching success or failure. Each callback first checks that the bean still holds
 * the same source or compressed path, dropping results for a photo that has been replaced. The
 * caller is told the outcome through UploadStateCallBack.
 */
package com.bralefen.main.prepare;

import android.text.TextUtils;

import com.bralefen.live.Beans;
import com.bralefen.live.UploadLiveImgManger;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import java.io.File;

public class PreparePhotoUploadManager {
	private static PreparePhotoUploadManager instance;

	private PreparePhotoUploadManager() {
	}

	public interface UploadStateCallBack {
		void onSuccess();
		void onFailure4();
	}

	/**
	 * Double-checked lazy creation of the single manager.
	 */
	public static PreparePhotoUploadManager getInstance() {
		if (instance == null) {
			synchronized (PreparePhotoUploadManager.class) {
				if (instance == null) {
					instance = new PreparePhotoUploadManager();
				}
			}
		}
		return instance;
	}

	public void upload(final PreparePhotoBean photoBean, final UploadStateCallBack callBack) {
		photoBean.setIsUploading(true);
		// A bean that already has a compressed path skips straight to the server upload, e.g. when
		// retrying after a failed upload.
		if (TextUtils.isEmpty(photoBean.getCompressPath())) {
			new UploadLiveImgManger().upload(photoBean.getSourcePath(), new UploadLiveImgManger.UploadCallBack() {
				@Override
				public void onCompressed(String sourcePath, String compressPath) {
					// Drops the compression result if the bean's source changed meanwhile; in that
					// case no callback fires.
					if (TextUtils.equals(photoBean.getSourcePath(), sourcePath)) {
						photoBean.setCompressPath(compressPath);
						uploadToServer(photoBean,callBack);
					}
				}
			});
		}else {
			uploadToServer(photoBean,callBack);
		}
	}

	private void uploadToServer(final PreparePhotoBean photoBean, final UploadStateCallBack callBack) {
		// Captured so each response can be matched to the file that was actually sent.
		final String compressPath = photoBean.getCompressPath();
		ModelRequestListener<Beans.ImageUploadBean> listener = new ModelRequestListener<Beans.ImageUploadBean>() {
			@Override
			public void onAsyncResponse(Beans.ImageUploadBean imageUploadBean) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, Beans.ImageUploadBean imageUploadBean) {
				if (TextUtils.equals(photoBean.getCompressPath(), compressPath)) {
					photoBean.setIsUploading(false);
					if (callBack != null) {
						callBack.onFailure4();
					}
				}
			}

			@Override
			public void onResponse(Beans.ImageUploadBean imageUploadBean) {
				// Success needs the same compressed path and a non-empty url. Anything else goes
				// to onFailure, which repeats the path check, so a response for a replaced photo
				// stays silent.
				if (TextUtils.equals(photoBean.getCompressPath(), compressPath)
						&& imageUploadBean != null
						&& !TextUtils.isEmpty(imageUploadBean.url)) {
					photoBean.setHttpUrl(imageUploadBean.url);
					photoBean.setIsUploading(false);
					if (callBack != null) {
						callBack.onSuccess();
					}
				}else {
					onFailure(null,-1,"",imageUploadBean);
				}
			}
		};
		// 1 为 POST 请求
		ModelRequest request = new ModelRequest<>(1, HttpConstant.Other.imageUploadUrl, listener);
		request.addPostParameter("uploadid", "live");
		request.addFile("file", new File(compressPath));
		HttpClient.addRequest(request);
	}
}
