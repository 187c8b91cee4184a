/*
 * Row view that shows one queued picture or video, runs its upload and shows progress, failure and
 * success through status text, a progress bar and redo and delete buttons. Type 0 beans use a
 * picture upload manager whose success arrives through a delayed callback. Type 1 beans use a
 * video uploader that reports back as messages to handleMessage. Results go out through
 * UploadImageListener: onItemUploaded on success and onItemDelete on delete. bindPhoto must be
 * called before any click, because the click and callback paths read the bound bean.
 */
package com.bralefen.main.home.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.picturecreate.upload.PictureUploadManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.share.ImageShareManager;
import com.bralefen.user.UserUtils;
import com.bralefen.videorecorder.UploadVideo;
import com.bralefen.views.HorizonalProgressView;

public class UploadItemView extends LinearLayout implements View.OnClickListener, WeakHandler.IHandler,
		PictureUploadManager.OnUploadProgressListener {

	public static final long progressInterval = 1000;
	public static final long uploadTimeout = 3 * 1000;
	
	/**
	 * Passed to the video uploader; this view implements the handler interface, so those messages
	 * arrive in handleMessage.
	 */
	private WeakHandler handler = new WeakHandler(this);
	private UploadPhotoBean photoBean;
	private SimpleDraweeView photoView;
	private TextView statusText;
	private View maskView;
	private HorizonalProgressView progressView;
	private ImageView redoButton;
	private ImageView deleteButton;
	private UploadImageListener imageListener;
	private PictureUploadManager uploadManager;
	private UploadVideo videoUploader;
	
	private ImageShareManager shareManager;
	
	private int normalColor;
	private int errorColor;

	public UploadItemView(Context context) {
		this(context, null);
	}
	
	public UploadItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Inflates the row layout into this view itself and sizes it to full width by content height
	 * before looking up the children.
	 */
	public UploadItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		View contentView = inflate(context, R.layout.upload_item_view, this);
		initViews(contentView);
	}
	
	private void initViews(View contentView) {
		setBackgroundColor(Color.WHITE);
		normalColor = getResources().getColor(R.color.upload_progress_color_normal);
		errorColor = getResources().getColor(R.color.upload_progress_color_error);
		
		photoView = contentView.findViewById(R.id.upload_item_image);
		redoButton = contentView.findViewById(R.id.upload_item_redo);
		deleteButton = contentView.findViewById(R.id.upload_item_delete);
		statusText = contentView.findViewById(R.id.upload_item_text);
		progressView = contentView.findViewById(R.id.upload_item_progress);
		
		redoButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}
	
	public void setUploadImageListener(UploadImageListener listener) {
		this.imageListener = listener;
	}
	
	/**
	 * Loads the local file as a preview only when imagePath is set, then starts the upload at
	 * once, so binding and uploading are one step.
	 */
	public void bindPhoto(UploadPhotoBean bean) {
		this.photoBean = bean;
		String path = bean.imagePath;
		if (!TextUtils.isEmpty(path)) {
			FrescoImageLoader.getInstance().loadImage(photoView, "file://" + path);
		}
		startUpload(this.photoBean);
	}

	@Override
	public void onUploadSuccess(long fileSize) {
		// Reads the image id from the manager, so it relies on startUpload having created it; the
		// true flag marks the picture path for the listener.
		photoBean.imageId = uploadManager.getImageId();
		showUploadSuccess(true);
	}

	@Override
	public void onUploadFailed(long fileSize) {
		if (statusText != null) {
			statusText.setText(R.string.image_upload_failed);
		}
		if (progressView != null) {
			progressView.setColor(errorColor);
		}
		if (redoButton != null) {
			redoButton.setVisibility(VISIBLE);
		}
		if (deleteButton != null) {
			deleteButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_item_redo:
			// Redo reuses the uploader made on the first attempt instead of creating a new one.
			startUpload(photoBean);
			break;
		case R.id.upload_item_delete:
			// Cancels only the uploader that matches the bean type, then notifies the listener,
			// even when no uploader exists.
			if (photoBean.type == 0) {
				if (uploadManager != null) {
					uploadManager.cancel();
				}
			}else if(photoBean.type == 1) {
				if (videoUploader != null) {
					videoUploader.cancel();
				}
			}
			if (imageListener != null) {
				imageListener.onItemDelete(photoBean, this);
			}
			break;
		}
	}
	
	private void shareUpload() {
		if (photoBean.type == 1) {
			shareManager.setImageInfo(photoBean.imagePath, photoBean.content, 2);
			shareManager.setStatisticsInfo(UserUtils.getUserId(), "video", "video");
		}else{
			shareManager.setImageInfo(photoBean.imagePath, photoBean.content, 4);
			shareManager.setStatisticsInfo(UserUtils.getUserId(), "sendpic", "pic");
		}
	}
	
	private void startUpload(final UploadPhotoBean bean) {
		if (deleteButton != null) {
			// The delete button stays hidden while uploading and shows again on failure or
			// success.
			deleteButton.setVisibility(INVISIBLE);
		}
		if (bean.type == 0) {
			if (uploadManager == null) {
				uploadManager = new PictureUploadManager(getContext().getApplicationContext(),
						bean);
			}
			
			// pictures are reported as uploaded after a short delay
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onUploadSuccess(0);
				}
			}, 618);
		}else if (bean.type == 1) {
			if (videoUploader == null) {
				videoUploader = new UploadVideo(bean.videoPath, bean.content, bean.imagePath, bean.location, bean.lat, bean.lng, handler, bean.isLocationOn);
			}
			videoUploader.start();
		}
		if (statusText != null) {
			if (bean.type == 0) {
				statusText.setText(R.string.image_uploading);
			} else if (bean.type == 1) {
				statusText.setText(R.string.video_uploading);
			}
		}
		if (progressView != null) {
			progressView.setColor(normalColor);
			// Each attempt resets the bar to the normal color and a progress of 1, replacing the
			// error color a failure left behind.
			progressView.setProgress(1);
		}
		if (redoButton != null) {
			redoButton.setVisibility(GONE);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 0 carries the new id in obj and clears the shared video flag; codes 1 to 6 all show
		// the same failure state; code 7 carries an Integer progress. Any other code is ignored.
		switch (msg.what) {
		case 0://上传成功
			photoBean.imageId = String.valueOf(msg.obj);
			UploadHeaderView.videoUploading = false;
			showUploadSuccess(false);
			break;
		case 1://上传失败
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			if (statusText != null) {
				statusText.setText(R.string.video_upload_failed);
			}
			if (progressView != null) {
				progressView.setColor(errorColor);
			}
			if (redoButton != null) {
				redoButton.setVisibility(VISIBLE);
			}
			if (deleteButton != null) {
				deleteButton.setVisibility(VISIBLE);
			}
			break;
		case 7:
			Integer progress = (Integer) msg.obj;
			if (progressView != null) {
				progressView.setProgress(progress);
			}
			break;
		}
	}

	/**
	 * isInRecommend is true from the picture path and false from the video path, and the listener
	 * receives it unchanged. The share manager is built once, and only for pictures.
	 */
	public void showUploadSuccess(final boolean isInRecommend) {
		if (progressView != null) {
			progressView.setVisibility(GONE);
		}
		if (statusText != null) {
			statusText.setText(R.string.image_upload_success);
		}
		if (deleteButton != null) {
			deleteButton.setVisibility(VISIBLE);
		}
		boolean isPic = photoBean != null && photoBean.type == 0;
		if (isPic && shareManager == null) {
			shareManager = new ImageShareManager(getContext());
		}
		
		if (isPic) {
			View mask = maskView;
		}
		
		if (imageListener != null && photoBean != null) {
			imageListener.onItemUploaded(photoBean, this, isInRecommend);
		}
	}
	
	
	/**
	 * view is the row itself, so the owner can remove it together with its bean.
	 */
	public interface UploadImageListener {
		public void onItemUploaded(UploadPhotoBean bean, View view, boolean isInRecommend);
		public void onItemDelete(UploadPhotoBean bean, View view);
	}
}
