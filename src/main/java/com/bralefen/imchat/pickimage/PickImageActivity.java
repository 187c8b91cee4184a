/*
 * Shows the images from the device's external image store as a three-column grid, lets the user
 * tick some, and sends or returns the ticked file paths. A background thread queries MediaStore
 * newest-first, skips gif paths, and swaps in the static galleryItems list on the main thread. The
 * adapter and the preview screens read that same list, so the selection lives in each
 * GalleryItem's checked flag. Ticks reach checkListener, which keeps checkedCount, and
 * onActivityResult recounts it after a preview returns. Sending either returns the paths as a
 * result intent when from_im is set, or hands them to ImageMsgDealing for targetUid, and then
 * finishes.
 */
package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.dialog.ProgressDialog;
import com.bralefen.im.R;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.grid.BaseGridAdapter;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.tencent.mars.xlog.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 显示相册中的所有图片
 */
public class PickImageActivity extends Activity implements View.OnClickListener {
	/**
	 * Posts the loader's results back to the UI thread, because the MediaStore query runs on a
	 * plain Thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so this screen and the preview screens share one list and its checked flags. It is
	 * cleared in onDestroy and replaced whole when loading finishes.
	 */
	public static ArrayList<PickImageActivity.GalleryItem> galleryItems = new ArrayList<>();

	private MyBaseGridAdapter gridAdapter = null;
	private Context context = this;
	private static final int columnCount = 3;
	private TextView checkNumView;
	private Button previewButton;
	/**
	 * Running count kept by checkListener. It is recomputed with countChecked after a preview
	 * screen returns, because the flags may have changed there.
	 */
	private int checkedCount = 0;
	private String targetUid = "";
	private String groupId = "";
	private String fromIm = "";
	private List<String> checkedImagePaths;
	/**
	 * Cap passed to the item views and the preview screens; canCheckMore compares checkedCount
	 * against it.
	 */
	private int maxCheckedNum = 9;
	private View loadingView;
	/**
	 * Set in onDestroy so that the posted loader callback drops its results instead of touching a
	 * finished activity.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_pick_image);

		// Loads spacing and margins from dimens, replacing the field defaults of 2, before the
		// adapter is built so its getters return the loaded values.
		horizontalMargin = getResources().getDimensionPixelSize(R.dimen.im_pickimg_griditem_horizontal_margin);
		columnSpacing = rowSpacing = horizontalMargin;
		verticalMargin = getResources().getDimensionPixelSize(R.dimen.im_pickimg_griditem_vertical_margin);

		ListView listView = (ListView) findViewById(R.id.listview);
		loadingView = findViewById(R.id.loading_view);
		TopBarView actionbar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		actionbar.titleView.setText(getString(R.string.im_pickimg_gallery));
		Drawable dra = getApplicationContext().getResources().getDrawable(R.drawable.fanhui);
		actionbar.backButton.setCompoundDrawablesWithIntrinsicBounds(dra, null, null, null);
		listView.setSelector(android.R.color.transparent);
		listView.setBackgroundResource(R.color.im_pickimg_main_bgcolor);
		listView.setDividerHeight(0);
		listView.setPadding(horizontalMargin, horizontalMargin, horizontalMargin, horizontalMargin);

		gridAdapter = new MyBaseGridAdapter(this);
		listView.setAdapter(gridAdapter);
		Button sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);

		checkNumView = (TextView) findViewById(R.id.textview_check_num);
		previewButton = (Button) findViewById(R.id.btn_preview);
		previewButton.setOnClickListener(this);
		updatePreviewColor();

		checkNumView.setText(String.valueOf(checkedCount));

		// A missing extra leaves the field null rather than "", and TextUtils.isEmpty treats both
		// the same way.
		try {
			targetUid = getIntent().getStringExtra("uid");
			groupId = getIntent().getStringExtra("groupid");
			fromIm = getIntent().getStringExtra("from_im");
		} catch (Exception e) {}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // 图片列表为空时加载相册图片
        if (galleryItems == null || galleryItems.isEmpty()) {
            loadGalleryImages();
        }
    }

    private void updatePreviewColor() {
		// Grey while nothing is checked, black otherwise.
		previewButton.setTextColor(Color.parseColor(checkedCount == 0 ? "#AEAEAE" : "#000000"));
	}

	/**
	 * The choice between the two preview entry points depends only on whether fromIm is set.
	 * itemIndex is the tapped grid position, or 0 when the preview button is used.
	 */
	public void previewImage(int itemIndex, boolean isPreviewSelectedImg) {
		if (!TextUtils.isEmpty(fromIm)) {
			ImgPrevActivity.startImgPrevFromIm(this, itemIndex, maxCheckedNum, targetUid, groupId, isPreviewSelectedImg, true);
		} else {
			ImgPrevActivity.startImgPrev(this, itemIndex, maxCheckedNum, targetUid, groupId, isPreviewSelectedImg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_send) {// 发送已选中的图片
			// The broadcast and the log fire before the empty check, so they also run when nothing
			// is selected and the method returns after a toast.
			BralefenCameraPluginUtilLite.sendJumpFinishBroadcast(getApplicationContext());
			LivingLog.e("pickimg", "PickImageActivity onSendButtonClick");
			// The paths are rebuilt from the checked flags on each click, in list order (newest
			// first), not in the order they were ticked.
			if (checkedImagePaths == null)
				checkedImagePaths = new ArrayList<String>();
			else
				checkedImagePaths.clear();

			for (GalleryItem item : galleryItems) { // 处理选中的图片
				if (item.checked)
					checkedImagePaths.add(item.filePath);
			}

			if (checkedImagePaths.isEmpty()) {
				ToastUtils.showToast(context, StringUtilsLite.getString(R.string.imchat_atleast_select_one_img));
				return;
			}
			// Sending runs off the UI thread behind a progress dialog. onPostExecute hides the
			// dialog and finishes the activity.
			new AsyncTask<Void, Void, Void>() {
				ProgressDialog progressDialog = new ProgressDialog((Activity)context);
				@Override
				protected void onPreExecute() {
					LivingLog.e("pickimg", "onPreExecute");
					if (null != progressDialog && !progressDialog.isShowing()) {
						progressDialog.showProgress();
						progressDialog.updateMessage(StringUtilsLite.getString(R.string.imchat_sending), false);
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					LivingLog.e("pickimg", "doInBackground");
					// fromIm takes priority: when it is set, the paths go back as a result and
					// targetUid is ignored. When neither is set, nothing is sent, but the activity
					// still finishes.
					if (!TextUtils.isEmpty(fromIm)) {
						sendResult(((ArrayList<String>)checkedImagePaths));
					} else if (!TextUtils.isEmpty(targetUid)) {
						ImageMsgDealing.getInstance().sendImages(targetUid, checkedImagePaths, false);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					LivingLog.e("pickimg", "onPostExecute");
					if (null != progressDialog) {
						progressDialog.hideProgress();
					}
					finish();
				}

			}.execute();
		} else if (v.getId() == R.id.btn_preview) {
			// Scans the flags instead of reading checkedCount, so the button does nothing while no
			// item is flagged.
			if (countChecked() > 0) {
				if (!TextUtils.isEmpty(fromIm)) {
					ImgPrevActivity.startImgPrevFromIm(this, 0, maxCheckedNum, targetUid, groupId, true, true);
				} else {
					previewImage(0, true);
				}
			}
		}
	}

	/**
	 * Puts the paths under "url_list", sets the intent as this activity's result, finishes, and
	 * also passes the same intent to GetActivityBackData.
	 */
	private void sendResult(ArrayList<String> list) {
		TLog.i("imback", "执行im返回结果");
		Intent intent = new Intent();
		intent.setClassName("com.qihoo.qchatkit", "com.qihoo.qchatkit.activity.PepperGroupChatActivity");
		intent.putStringArrayListExtra("url_list", list);
		TLog.i("imback", "执行im返回结果checkedImageUrls的值：" + checkedImagePaths);
		setResult(RESULT_OK, intent);
		finish();
		GetActivityBackData.sendBackData(RESULT_OK, intent);
	}

	/**
	 * Callbacks from each GalleryItemView. onItemChecked adds or subtracts one based on
	 * item.checked at call time, so the flag must already hold its new value.
	 */
	GalleryItemView.ItemCheckListener checkListener = new GalleryItemView.ItemCheckListener() {
		@Override
		public void onItemChecked(GalleryItem item) { // 选中事件的回调
			if (item.checked) {
				checkedCount++;
			} else {
				checkedCount--;
			}

			checkNumView.setText(String.valueOf(checkedCount));
			updatePreviewColor();
		}

		@Override
		public void onPositionClicked(int position) {
			previewImage(position, false);
		}

		@Override
		public boolean canCheckMore() {
			// With a cap of 1, ticking is always allowed. Otherwise, for example, a cap of 9 with
			// 9 already checked returns false.
			return maxCheckedNum == 1 ? true : checkedCount < maxCheckedNum;
		}

		@Override
		public void onImageFailed(String url) {
			for (GalleryItem item : galleryItems) {
				if (item.urlString().equals(url)) {
					galleryItems.remove(item);
					break;
				}
			}
			gridAdapter.notifyDataSetChanged();
		}
	};

	private int countChecked() {
		int count = 0;
		for (GalleryItem item : galleryItems) {
			if (item.checked) count++;
		}
		return count;
	}

	/**
	 * 刷新返回后的选中状态，或把返回的图片列表交给上层
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 106 carries a from_im_back flag. When it is true, only the selection is
		// resynced from the shared list; when it is false, url_list is forwarded upward as this
		// screen's result. Any other OK result resyncs the same way.
		if (resultCode == RESULT_OK) {
			if (requestCode == 106) {
				if (data != null) {
					boolean from_im_back = data.getBooleanExtra("from_im_back",false);
					ArrayList<String> url_list = data.getStringArrayListExtra("url_list");
					TLog.i("imback", "花音代码中from_im_back的值" + from_im_back);
					TLog.i("imback", "花音代码中url_list的值" + url_list);
					if(from_im_back){
						gridAdapter.notifyDataSetChanged();
						checkedCount = countChecked();
						checkNumView.setText(String.valueOf(checkedCount));
						updatePreviewColor();
					}else {
						//返回给上层
						sendResult(url_list);
					}
				}
			} else {
				gridAdapter.notifyDataSetChanged();
				checkedCount = countChecked();
				checkNumView.setText(String.valueOf(checkedCount));
				updatePreviewColor();
			}
		} else if (resultCode == RESULT_CANCELED && data == null) {
			finish();
		}
	}
	/**
	 * Feeds the shared list to the base grid adapter, with each cell a square GalleryItemView
	 * sized by getColumnWidth.
	 */
	class MyBaseGridAdapter extends BaseGridAdapter {
		MyBaseGridAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGridCount() {
			return galleryItems.size();
		}

		@Override
		public Object getGridItem(int position) {
			// Returns the position itself, since cells look their item up in galleryItems
			// directly.
			return position;
		}

		@Override
		public View getGridView(int position, View convertView, ViewGroup parent) {
			GalleryItemView galleryItemView = null;
			// A recycled cell is reused and only rebound; a new cell gets square layout params.
			if (convertView != null) {
				galleryItemView = (GalleryItemView) convertView;
			} else {
				galleryItemView = new GalleryItemView(PickImageActivity.this.context, getColumnWidth());
				LinearLayout.LayoutParams lpFF = new LinearLayout.LayoutParams(getColumnWidth(), getColumnWidth());
				galleryItemView.setLayoutParams(lpFF);
				convertView = galleryItemView;
			}
			// Skips binding an item while the list is empty, but the position, listener and cap
			// are still set.
			if (!galleryItems.isEmpty()) {
				galleryItemView.setGalleryItem(galleryItems.get(position));
			}
			galleryItemView.setPosition(position);
			galleryItemView.setItemCheckListener(checkListener);
			galleryItemView.setMaxCheckedNum(maxCheckedNum);
			return convertView;
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public int getHorizontalSpacing() {
			return columnSpacing;
		}

		@Override
		public int getVerticalSpacing() {
			return rowSpacing;
		}

		@Override
		public int getPaddingLeft() {
			return horizontalMargin;
		}

		public int getVerticalMargin() {
			return verticalMargin;
		}
	}

	/**
	 * Defaults that apply only until onCreate loads the dimension resources.
	 */
	private int columnSpacing = 2;
	private int rowSpacing = 2;
	private int verticalMargin = 2;
	private int horizontalMargin = 2;

	@Override
	protected void onStop() {
		super.onStop();
		LivingLog.e("pickimg", "PickImageActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Clearing the static list makes the next launch reload from MediaStore in onStart.
		if (galleryItems != null) {
			galleryItems.clear();
		}
		LivingLog.e("pickimg", "PickImageActivity onDestroy");
	}

	// 异步加载本地图片
	private void loadGalleryImages() {
		if (loadingView != null) loadingView.setVisibility(View.VISIBLE);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				String[] projection = new String[]{MediaStore.Images.Media.DATA};
				String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC ";
				// Asks for the file path column only, sorted by DATE_ADDED newest first. A null
				// cursor ends up as an empty list.
				Cursor cu = getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								projection, null, null, sortOrder);
				List<String> filePaths = null;
				if (cu != null) {
					// Capacity is the row count, but empty paths and gifs are skipped, so the
					// final size can be smaller.
					filePaths = new ArrayList<String>(cu.getCount());
					int columnIdx = cu.getColumnIndex(MediaStore.Images.Media.DATA);
					while (cu.moveToNext()) {
						String path = cu.getString(columnIdx);
						if (TextUtils.isEmpty(path)) {
							continue;
						}
                        // 跳过gif图片
                        if (isGifPath(path)) {
                            LivingLog.e("pickimg", "discovery gif path:" + path);
                        } else {
                            filePaths.add(path);
                        }
					}
					cu.close();
				}
				if (filePaths == null) filePaths = new ArrayList<>();

				final List<GalleryItem> items = new ArrayList<>();
				for (String path : filePaths) {
					items.add(new GalleryItem(path));
				}
                // The swap and refresh happen on the main thread. The items list is built
                // completely before it is posted.
                mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (destroyed) return;
						// Replaces the static reference rather than filling the old list.
						galleryItems = (ArrayList<GalleryItem>) items;
						gridAdapter.notifyDataSetChanged();
						if (loadingView != null) loadingView.setVisibility(View.GONE);

					}
				});
				long end = System.currentTimeMillis();
				LivingLog.e("pickimg", "getPhotosFromMedia find " + filePaths.size() + " image, cost " + (end - start) + " ms");
			}
		};
		new Thread(runnable,"PickImageActivity-get").start();
	}

    /**
     * Checks the suffix only, ignoring case. So "a.GIF" matches, and so does any path that ends in
     * "gif" without a dot before it.
     */
    private boolean isGifPath(String path) {
		if (path.toLowerCase().endsWith("gif")) {
			return true;
		} else {
			return false;
		}
    }

	/**
	 * One image path plus its checked flag. writeToParcel writes filePath and then checked as one
	 * byte, and the Parcel constructor reads them back in that same order.
	 */
	public static class GalleryItem implements Parcelable {
		String filePath;
		boolean checked;

		GalleryItem(String filePath) {
			this.filePath = filePath;
			this.checked = false;
		}

        String urlString() {
            return "file://" + filePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.filePath);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        }

        GalleryItem(Parcel in) {
            this.filePath = in.readString();
            this.checked = in.readByte() == 1;
        }

        public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
            @Override
            public GalleryItem createFromParcel(Parcel source) {
                return new GalleryItem(source);
            }

            @Override
            public GalleryItem[] newArray(int size) {
                return new GalleryItem[size];
            }
        };
    }
}
