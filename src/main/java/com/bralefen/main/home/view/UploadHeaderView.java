/*
 * Vertical container holding one upload row per queued photo or video, with the beans and row
 * views kept in parallel lists. Adding a bean creates a row, gives it the current listener,
 * attaches it and starts its upload. A static flag marks a video (type 1) in flight and is also
 * cleared by the rows.
 */
package com.bralefen.main.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UploadHeaderView extends LinearLayout {
	
	public static final long noId = 0;
	public static volatile long lastUploadId = noId;
	public static volatile boolean videoUploading;
	
	private List<UploadPhotoBean> photoBeans = new ArrayList<UploadPhotoBean>();
	private List<UploadItemView> itemViews = new ArrayList<UploadItemView>();
	private UploadItemView.UploadImageListener uploadListener;

	public UploadHeaderView(Context context) {
		this(context, null);
	}
	
	public UploadHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
	
	/**
	 * Set this before addPhoto: each row copies the listener when it is created, so a later change
	 * does not reach existing rows.
	 */
	public void setUploadImageListener(UploadItemView.UploadImageListener listener) {
		this.uploadListener = listener;
	}
	
	public void addPhoto(UploadPhotoBean bean) {
		// Null beans and beans already present (by equals) are ignored, so the same bean never
		// gets two rows.
		if (bean == null || photoBeans.contains(bean)) {
			return;
		}
		photoBeans.add(bean);
		if (bean.type == 1) {
			videoUploading = true;
		}
		UploadItemView itemView = new UploadItemView(getContext());
		itemView.setUploadImageListener(uploadListener);
		itemViews.add(itemView);
		addView(itemView);
		invalidate();
		itemView.bindPhoto(bean);
	}

	public boolean isEmpty() {
		return Utils.isEmpty(photoBeans);
	}
	
	public List<UploadPhotoBean> getPhotos() {
		return photoBeans;
	}
	
	public void removePhoto(UploadPhotoBean bean, View view) {
		if (bean.type == 1) {
			videoUploading = false;
		}
		photoBeans.remove(bean);
		itemViews.remove(view);
		removeView(view);
	}
	
	public int getViewCount() {
		return itemViews.size();
	}
	
	public int getPhotoCount() {
		if (photoBeans == null) {
			return 0;
		}
		return photoBeans.size();
	}
}
