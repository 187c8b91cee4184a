/*
 * A square picker cell showing one PickImageActivity.GalleryItem with a selection toggle. initView
 * builds the views once: the image, a full-size mask over it, and a check panel at the top right.
 * Tapping the image reports the cell's position to ItemCheckListener, while tapping the panel
 * toggles the item's checked flag. setGalleryItem is called for each item bound; it refreshes the
 * icon and mask and starts the image load. Position, limit and listener are read at click time, so
 * they should be set before use.
 */
package com.bralefen.imchat.pickimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;

public class GalleryItemView extends RelativeLayout {

	public static final String TAG = "GalleryItemView";
	private SimpleDraweeView imageView;
	private ImageView maskView;
	private PickImageActivity.GalleryItem galleryItem;
	private int position;
	private int maxCheckedNum;
	private ItemCheckListener checkListener;
	private ImageView checkIcon;
	/**
	 * Side length in pixels; every constructor except (Context, int) passes 0.
	 */
	private int itemSize;

	/**
	 * The item must be non-null, because loadImage reads its url right away.
	 */
	public void setGalleryItem(PickImageActivity.GalleryItem galleryItem) {
		this.galleryItem = galleryItem;
		refreshCheckState();
		loadImage();
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setMaxCheckedNum(int maxCheckedNum) {
		this.maxCheckedNum = maxCheckedNum;
	}

	public void setItemCheckListener(ItemCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * canCheckMore is asked before a check is added, onItemChecked comes after the flag changes,
	 * onPositionClicked comes from an image tap, and onImageFailed gets the url that failed.
	 */
	public interface ItemCheckListener {
		boolean canCheckMore();
		void onItemChecked(PickImageActivity.GalleryItem item);
		void onPositionClicked(int position);

		void onImageFailed(String path);
	}

	public GalleryItemView(Context context) {
		super(context);
		initView(context, 0);
	}

	public GalleryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, 0);
	}

	public GalleryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, 0);
	}

	public GalleryItemView(Context context, int size) {
		super(context);
		initView(context, size);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reports itemSize square whatever the parent asks, so a cell built with size 0 measures 0
		// by 0.
		setMeasuredDimension(itemSize, itemSize);
	}

	private int dimenToPixels(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	private void initView(Context context, int size) {
		itemSize = size;
		imageView = new SimpleDraweeView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(context.getResources().getColor(R.color.im_pickimg_item_bgcolor));

		imageView.getHierarchy().setPlaceholderImage(R.color.gallery_default_color);
		imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

		// Image and mask share the same size, and the mask is added after the image so it draws on
		// top as a selection tint.
		LayoutParams imageParam = new LayoutParams(itemSize, itemSize);
		addView(imageView, imageParam);
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkListener != null) {
					checkListener.onPositionClicked(position);
				}
			}
		});

		maskView = new ImageView(context);
		LayoutParams maskParam = new LayoutParams(itemSize, itemSize);
		addView(maskView, maskParam);

		// A transparent padded panel around the 30dp icon, with 10dp on the left and bottom,
		// enlarges the tap area toward the image's center.
		RelativeLayout checkPanel = new RelativeLayout(context);
		checkPanel.setBackgroundColor(Color.parseColor("#00000000"));
		checkPanel.setPadding(DisplayUtils.dpToPx(10f), DisplayUtils.dpToPx(2f), DisplayUtils.dpToPx(2f), DisplayUtils.dpToPx(10f));
		LayoutParams panelParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		panelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(checkPanel, panelParam);

		checkIcon = new ImageView(context);
		checkIcon.setId(R.id.pickimageactivity_select);

		int checkIconLength = DisplayUtils.dpToPx(30f);
		LayoutParams checkIconParam = new LayoutParams(checkIconLength,
				checkIconLength);
		checkPanel.addView(checkIcon, checkIconParam);
		checkPanel.setClickable(true);
		checkPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClicked();
			}
		});

		// No item is bound yet during construction, so this shows the unchecked look.
		refreshCheckState();
	}

	private void loadImage() {
		final String url = galleryItem.urlString();
		FrescoImageLoader.getInstance().loadImageWithListener(imageView, url, new BaseControllerListener() {
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
				super.onFinalImageSet(id, imageInfo, anim);
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				// On load failure a fallback drawable is shown and the listener gets the failed
				// url.
				imageView.setImageResource(R.drawable.imagepicker_pictures_no);
				if (checkListener != null) {
					checkListener.onImageFailed(url);
				}
			}
		});
	}

	private void onItemClicked() {
		// Unchecking is always allowed, but checking is refused with a toast naming maxCheckedNum
		// once canCheckMore is false. The flag is set before onItemChecked, so the listener sees
		// the new value.
		if (galleryItem != null && checkListener != null) {
			boolean newCheck = !galleryItem.checked;
			if(newCheck && !checkListener.canCheckMore()){
				ToastUtils.showToast(getContext(), getContext().getString(R.string.img_prev_message_max_num,maxCheckedNum));
			}else {
				galleryItem.checked = newCheck;
				updateCheckState(galleryItem.checked);
				checkListener.onItemChecked(galleryItem);

			}
		}
	}

	private void refreshCheckState() {
		if(galleryItem != null) {
			updateCheckState(galleryItem.checked);
		}else{
			updateCheckState(false);
		}
	}

	private void updateCheckState(boolean checked) {
		// Checked shows the selected icon and a semitransparent mask over the image; unchecked
		// clears the mask.
		checkIcon.setBackgroundResource(checked ? R.drawable.xuanze : R.drawable.weixuanze);
		maskView.setBackgroundResource(checked ? R.color.semitransparent : R.color.transparent);
	}
}
