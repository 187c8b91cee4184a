/*
 * Shows one feedback image thumbnail with a delete button. The image is decoded from a content Uri
 * at half resolution, and the Uri is kept for later reading. A tap on delete is passed to the
 * registered listener together with this view, so the owner can remove it.
 */
package com.bralefen.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FeedBackImageView extends FrameLayout implements View.OnClickListener {
	
	ImageView imageView,deleteButton;
	OnDeleteClickListener deleteListener;
	Uri imageUri;

	public FeedBackImageView(Context context) {
		// Passes to the two-argument constructor, which does the inflation.
		this(context, null);
	}

	public FeedBackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.feedback_image_view, this, true);
		imageView = (ImageView) findViewById(R.id.image);
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the delete button has this view as its click listener.
		switch (view.getId()) {
		case R.id.btn_delete:
			if (deleteListener != null) {
				// Passes this view so one listener can serve several thumbnails.
				deleteListener.onDeleteClick(this);
			}
			break;
		}
	}

	public static interface OnDeleteClickListener {
		void onDeleteClick(FeedBackImageView view);
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		deleteListener = listener;
	}
	
	public void setImageSrc(Uri uri){
		// A null Uri is ignored, and the previous image and Uri stay.
		if(uri==null)
			return;
		InputStream inStream = null;
		try{
			inStream = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 keeps every second pixel in each direction. For example,
			// 2000x1000 decodes to 1000x500, a quarter of the pixels.
			opts.inSampleSize = 2;
			opts.inJustDecodeBounds = false;
			Bitmap bmap = BitmapFactory.decodeStream(inStream, null, opts);
			imageView.setImageBitmap(bmap);
			// Set only when opening the stream succeeds. If the file is not found, a toast is
			// shown and the previous Uri stays.
			imageUri = uri;
			
			
		} catch (FileNotFoundException e) {
			ToastUtils.showToast(getContext(),StringUtils.getAppString(R.string.feedback_load_pic_fail_change_other, new Object[0]), false);
		}finally{
		if(inStream!=null){
			try {
				// The stream is closed on both paths. Errors on close are ignored.
				inStream.close();
			} catch (IOException e) {
			}
		}
	    }
	}

	/**
	 * Returns null until a Uri has been opened successfully.
	 */
	public Uri getImageUri() {
		return imageUri;
	}
	
	

}
