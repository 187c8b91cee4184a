/*
 * A full-screen pager previewing the gallery list held statically by PickImageActivity, where the
 * user can toggle checks and send the chosen images. onCreate reads the extras and picks either
 * the shared list or a copy holding only checked items. It then wires the pager, the check button,
 * the counter, back and send. The GalleryItem objects are shared in both cases, so check changes
 * are seen by PickImageActivity. Sending either uploads through ImageMsgDealing on a background
 * task or, in IM mode, returns the paths to the caller.
 */
package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.im.R;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgPrevActivity extends Activity {

	/**
	 * Either the very list PickImageActivity holds or a new list of its checked items; the items
	 * themselves are the same objects in both cases.
	 */
	ArrayList<PickImageActivity.GalleryItem> galleryItems;
	ViewPager viewPager;
	ImageButton checkButton;
	TextView checkedNumText;
	/**
	 * Index into galleryItems of the visible page, kept current by onPageSelected and used by the
	 * check button.
	 */
	int curPosition;
	int maxCheckedNum;
	boolean onlyPreviewChecked;

	Context context = this;
	Button sendButton;
	private boolean isFromIm;

	public static void startImgPrev(Activity context, int curPosition,
			int maxCheckedNum, String mSendId, String mGroupId, boolean onlyPreviewChecked) {

		LivingLog.e("imgprev", "ImgPrevActivity startImgPrevActivity");
		Intent intent = new Intent();
		intent.setClass(context, ImgPrevActivity.class);
		intent.putExtra("position", curPosition);
		intent.putExtra("maxCheckedNum", maxCheckedNum);
		intent.putExtra("uid", mSendId);
		intent.putExtra("groupid", mGroupId);
		intent.putExtra("onlyPreviewChecked", onlyPreviewChecked);

		context.startActivityForResult(intent, 0);
	}

	/**
	 * Same as startImgPrev but also passes isFromIm, and uses request code 106 in that mode
	 * instead of 0.
	 */
	public static void startImgPrevFromIm(Activity context, int curPosition,
										  int maxCheckedNum, String mSendId, String mGroupId, boolean onlyPreviewChecked,
										  boolean isFromIm) {

		LivingLog.e("imgprev", "ImgPrevActivity startImgPrevActivity");
		Intent intent = new Intent();
		intent.setClass(context, ImgPrevActivity.class);
		intent.putExtra("position", curPosition);
		intent.putExtra("maxCheckedNum", maxCheckedNum);
		intent.putExtra("uid", mSendId);
		intent.putExtra("groupid", mGroupId);
		intent.putExtra("onlyPreviewChecked", onlyPreviewChecked);
		intent.putExtra("isFromIm", isFromIm);
		if (isFromIm) {
			context.startActivityForResult(intent, 106);
		} else {
			context.startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LivingLog.e("imgprev", "ImgPrevActivity onCreate");
		setContentView(R.layout.activity_img_prev);
		try {
			curPosition = getIntent().getIntExtra("position", 0);
			// Missing extras fall back to position 0 and a limit of 9.
			maxCheckedNum = getIntent().getIntExtra("maxCheckedNum", 9);
			onlyPreviewChecked = getIntent().getBooleanExtra("onlyPreviewChecked", false);
			isFromIm = getIntent().getBooleanExtra("isFromIm", false);
		} catch (Exception e) {
		}

		// In checked-only mode a filtered copy is built, and curPosition then indexes that shorter
		// list.
		if (onlyPreviewChecked && PickImageActivity.galleryItems != null) {
			galleryItems = new ArrayList<PickImageActivity.GalleryItem>();
			for(PickImageActivity.GalleryItem item : PickImageActivity.galleryItems) {
				if(item.checked) {
					galleryItems.add(item);
				}
			}
		}else{
			galleryItems = PickImageActivity.galleryItems;
		}

		// With nothing to show the activity ends here, so the code below can index galleryItems.
		if (galleryItems == null || galleryItems.size() == 0) {
			finish();
			return;
		}

		LivingLog.e("imgprev", "curPosition:" + curPosition + ", count:" + galleryItems.size() + ", onlyPreviewChecked:" + onlyPreviewChecked);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImgPrevAdapter());
		viewPager.addOnPageChangeListener(new ImgPrevOnPageChangeListener());

		checkButton = (ImageButton) findViewById(R.id.bn_right_check);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking is always allowed, and checking only while fewer than maxCheckedNum
				// are checked. Example: limit 9 with 9 already checked and the current item
				// unchecked shows the toast and changes nothing.
				if(galleryItems.get(curPosition).checked ||
						countChecked() < maxCheckedNum) {
					boolean newCheck = !galleryItems.get(curPosition).checked;
					galleryItems.get(curPosition).checked = newCheck;
					checkButton.setBackgroundResource(newCheck ? R.drawable.xuanze : R.drawable.weixuanze);
					// The counter is recomputed by scanning every item rather than adjusted by
					// one.
					checkedNumText.setText(String.valueOf(countChecked()));
				}else{
					ToastUtils.showToast(context, getString(R.string.img_prev_message_max_num, maxCheckedNum));
				}
			}
		});
		checkButton.setBackgroundResource(galleryItems.get(curPosition).checked ? R.drawable.xuanze : R.drawable.weixuanze);
		checkedNumText = (TextView) findViewById(R.id.tv_checked_num);
		checkedNumText.setText(String.valueOf(countChecked()));
		viewPager.setCurrentItem(curPosition);

		findViewById(R.id.bn_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button returns RESULT_OK, adding from_im_back only in IM mode so the
				// caller can tell the two modes apart.
				Intent intent = new Intent();
				if (isFromIm) {
					intent.putExtra("from_im_back", true);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		sendButton = (Button) findViewById(R.id.btn_send_img);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<String> imagePaths = getCheckedPaths();
				// Sending requires at least one checked path; otherwise a toast is shown and
				// nothing starts.
				if (imagePaths.size() == 0) {
					ToastUtils.showToast(context, StringUtilsLite.getString(R.string.imchat_atleast_select_one_img));
					return;
				}

				try {
					String uid = getIntent().getStringExtra("uid");
					String groupId = getIntent().getStringExtra("groupid");
					sendImages(uid, groupId, imagePaths);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		LivingLog.e("imgprev", "ImgPrevActivity onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LivingLog.e("imgprev", "ImgPrevActivity onResume");
	}

	/**
	 * The progress dialog is shown on the UI thread, while the upload runs in the background and
	 * only outside IM mode with a non-empty uid.
	 */
	private void sendImages(final String uid, final String groupId, final List<String> imagePaths) {
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog progressDialog = new ProgressDialog((Activity)context);

			@Override
			protected void onPreExecute() {
				LivingLog.e("imgprev", "onPreExecute");
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.showProgress();
					progressDialog.updateMessage(StringUtilsLite.getString(R.string.imchat_sending), false);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				LivingLog.e("imgprev", "doInBackground");
				if (!isFromIm && !TextUtils.isEmpty(uid)) {
					ImageMsgDealing.getInstance().sendImages(uid, imagePaths, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				LivingLog.e("imgprev", "onPostExecute");
				if (progressDialog != null) {
					progressDialog.hideProgress();
				}
				// In IM mode the paths go back as url_list with RESULT_OK; the cast holds because
				// getCheckedPaths builds an ArrayList. Otherwise the result is RESULT_CANCELED.
				if (isFromIm) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("url_list", (ArrayList<String>) imagePaths);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					setResult(RESULT_CANCELED, null);
					finish();
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// The system back key also returns RESULT_OK, but never adds from_im_back.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	class ImgPrevAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return galleryItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new full-size drawee loading that item's url; destroyItem removes
			// it. Because the view itself is the page key, isViewFromObject compares by identity.
			SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
			simpleDraweeView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			FrescoImageLoader.getInstance().loadImage(simpleDraweeView, galleryItems.get(position).urlString());

			container.addView(simpleDraweeView);
			return simpleDraweeView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((SimpleDraweeView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class ImgPrevOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps curPosition on the visible page so the check button toggles the item being
			// shown.
			curPosition = position;
			boolean isChecked = galleryItems.get(position).checked;
			checkButton.setBackgroundResource(isChecked ? R.drawable.xuanze : R.drawable.weixuanze);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private int countChecked() {
		int count = 0;
		// Counts only within galleryItems, so in checked-only mode the count covers the filtered
		// list.
		for(PickImageActivity.GalleryItem item : galleryItems){
			if(item.checked) {
				++count;
			}
		}
		return count;
	}

	private List<String> getCheckedPaths() {
		List<String> paths = new ArrayList<>();
		for(PickImageActivity.GalleryItem item : galleryItems){
			if(item.checked) {
				// Collects filePath, not the display url, of each checked item in list order.
				paths.add(item.filePath);
			}
		}
		return paths;
	}
}
