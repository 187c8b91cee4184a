/*
 * Lets the user pick up to nine photos, or a single video, from folder buckets on the device and
 * hand the choice on. Launch extras set the media type and any preselected items, and
 * PhotoBucketManager loads the buckets asynchronously into the inner PhotoBucketStateNotifier. The
 * notifier fills the grid adapter, keeps the bottom bar in step with the selection and routes
 * results from the bucket picker, preview and video editor. Selection state lives in the
 * PhotoSelectManager instance, so every path that finishes with a result clears it first. A
 * publish-success broadcast closes the screen and opens the local video screen.
 */
package com.bralefen.picturecreate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.effvideo.LocalVideoLowActivity;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.manager.PhotoPickAdapter;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.picturecreate.view.ViewClickListener;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Routed by path as well as started through start(); both paths read the same extras in
 * handleIntent.
 */
@Route(path = "/localvideo/PhotoPickActivity")
public class PhotoPickActivity extends BaseActivity implements View.OnClickListener, PhotoStateConfig {
	public static final String MODIFIED_LIST_KEY = "modified_list";
	public static final String FROM_PLUGIN_KEY = "from_plugin";
	public static final int COME_FROM_DEFAULT = 0;
	public static final String COME_FROM_KEY = "INTENT_TYPE_COMEFROM";
	public static final String SELECTED_PHOTO_KEY = "INTENT_SELECTPHOTO";
	private TopBarView topBar;
	private RecyclerView recyclerView;
	private PhotoPickAdapter adapter;
	private TextView completeBtn;
	private TextView completeNum;
	private TextView previewBtn;
	/**
	 * When true, results go to a newly started activity instead of being returned through
	 * setResult.
	 */
	private boolean fromPlugin = false;
	private int comeFrom = COME_FROM_DEFAULT;
	/**
	 * When true and nothing is selected, back shows a toast and keeps the screen open; the launch
	 * extra EXTRA_HAS_BACKPRESS_LIMIT can turn this off.
	 */
	boolean backPressLimited = true;
	private final PhotoSelectManager selectManager = PhotoSelectManager.getInstance();
	private PhotoBucketStateNotifier bucketStateNotifier;

	/**
	 * False only when the show type is EXTRA_SHOW_VIDEO, which also hides the bottom complete bar.
	 */
	private boolean showPics = true;

	/**
	 * The caller receives the outcome in onActivityResult under REQUEST_PHOTO_PICK, unless plugin
	 * is true, in which case publishing starts the next screen directly.
	 */
	public static void start(Activity activity, String intentShow, String selectedBuckets, int selectedBucketPosition, boolean plugin, ArrayList<PhotoItem> items) {
		Intent intent = new Intent(activity, PhotoPickActivity.class);
		intent.putExtra(EXTRA_SHOW_TYPE, intentShow);
		intent.putExtra(SELECTED_BUCKETS_KEY, selectedBuckets);
		intent.putExtra(SELECTED_BUCKET_POSITION_KEY, selectedBucketPosition);
		intent.putExtra(FROM_PLUGIN_KEY, plugin);
		intent.putParcelableArrayListExtra(PENDING_PUBLISH_KEY, items);
		activity.startActivityForResult(intent, REQUEST_PHOTO_PICK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pick);

		// Registered here and unregistered in onDestroy, so the receiver is live for the whole
		// lifetime of the activity.
		IntentFilter filter = new IntentFilter("com.bralefen.video.publish_success");
		registerReceiver(publishReceiver, filter);

		//获取跳转Intent的内容
		handleIntent();
	}

	private void handleIntent() {
		// Falls back to showing both photos and videos when the intent carries no show type.
		String showType = EXTRA_SHOW_BOTH;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_SHOW_TYPE)) {
				showType = getIntent().getStringExtra(EXTRA_SHOW_TYPE);
			}
			comeFrom = getIntent().getIntExtra(COME_FROM_KEY, COME_FROM_DEFAULT);
			// Items preselected by the caller are added before the grid is built, so their badges
			// and the counter are correct from the start.
			ArrayList<PhotoItem> list = getIntent().getParcelableArrayListExtra(SELECTED_PHOTO_KEY);
			if (list != null) {
				selectManager.addSelectedItems(list);
			}
			backPressLimited = getIntent().getBooleanExtra(EXTRA_HAS_BACKPRESS_LIMIT, true);
		}
		if (getIntent().hasExtra(FROM_PLUGIN_KEY)) {
			fromPlugin = getIntent().getBooleanExtra(FROM_PLUGIN_KEY, false);
		}
		if (TextUtils.equals(showType, EXTRA_SHOW_PIC)) {
			showPics = true;
		}else if (TextUtils.equals(showType, EXTRA_SHOW_VIDEO)) {
			showPics = false;
		}else {
			showPics = true;
		}
		// The order matters: initBottomBar uses topBar and creates bucketStateNotifier, and
		// loadBuckets below needs that notifier as its callback.
		initTopBar();
		initBottomBar();
		initRecyclerView();

		// Loads asynchronously; onBucketsLoaded dismisses the loading dialog created next.
		PhotoBucketManager.getInstance().loadBuckets(showType, bucketStateNotifier);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(StringUtils.getString(R.string.finish_loading, new Object[0]));
		loadingDialog.show();
	}

	private void initTopBar() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.leftButton.setOnClickListener(this);
		ViewUtils.setPaddingSafe(topBar.titleView, 0, topBar.getPaddingTop(), 0, topBar.getPaddingBottom());
		topBar.titleView.setText(StringUtils.getString(R.string.picturecreate_camera_film, new Object[0]));
		topBar.titleView.setOnClickListener(this);
		//不显示topbar的右字段
		TextView rightText = (TextView) topBar.findViewById(com.bralefen.R.id.top_bar_right_btn);
		rightText.setVisibility(View.GONE);
		View indicator = topBar.findViewById(R.id.center_tv_indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnClickListener(this);
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// A fixed four-column grid; publishSelected later casts this manager to
		// LinearLayoutManager, which works because GridLayoutManager extends it.
		recyclerView.setLayoutManager(new GridLayoutManager(this,4));
		recyclerView.setHasFixedSize(true);
		//适配器
		adapter = new PhotoPickAdapter(this, recyclerView);
		// Called before the adapter is attached so that a preselected list already restricts the
		// grid to pictures.
		updateAdapterMode();
		adapter.setViewClickListener(itemClickListener);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new InternalDivider());

		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.setItemViewCacheSize(0);
	}

	/**
	 * Adds 2dp on all four sides of each cell, so neighbouring cells end up 4dp apart and edge
	 * cells 2dp from the list border.
	 */
	static class InternalDivider extends RecyclerView.ItemDecoration {
		private InternalDivider() {}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			int offset = DisplayUtils.dip2px(2.0F);
			outRect.left = offset;
			outRect.top = offset;
			outRect.right = offset;
			outRect.bottom = offset;
		}
	}

	private void initBottomBar() {
		completeBtn = (TextView) findViewById(R.id.complete_btn);
		completeBtn.setVisibility(View.VISIBLE);
		completeBtn.setOnClickListener(this);
		View centerView = topBar.findViewById(com.bralefen.R.id.center_tv_indicator);
		centerView.setVisibility(View.VISIBLE);
		centerView.setOnClickListener(this);
		completeNum = (TextView) findViewById(R.id.complete_num);
		completeNum.setOnClickListener(this);
		previewBtn = (TextView) findViewById(R.id.preview_btn);
		previewBtn.setOnClickListener(this);
		// The notifier writes bucket names into the title view, which is why topBar must already
		// be initialised.
		bucketStateNotifier = new PhotoBucketStateNotifier(topBar.titleView);
		if (!showPics) {
			findViewById(R.id.bottom_complete_container).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left_btn:
				onBackPressed();
				break;
			case R.id.complete_btn:
			case R.id.complete_num:
				// publishing stays true once set, so repeated taps cannot start a second publish.
				if (publishing) {
					return;
				}
				bucketStateNotifier.publishSelected();
				break;
			case R.id.center_tv_indicator:
			case R.id.top_bar_center_top_tv:
				bucketStateNotifier.showBucketSelection();
				break;
			case R.id.preview_btn:
				// previewing blocks a second preview launch until handleActivityResult clears it
				// for request code 2.
				if (previewing || selectManager.isSelectionEmpty()) {
					return;
				}
				previewing = true;
				bucketStateNotifier.openPreview();
				break;
		}
	}

	private LoadingDialog loadingDialog;

	/**
	 * Holds the loaded buckets and all navigation that depends on them; it is both the load
	 * callback and the handler for activity results.
	 */
	class PhotoBucketStateNotifier implements PhotoBucketManager.CompleteListener {
		private final TextView titleView;

		PhotoBucketStateNotifier(TextView title) {
			this.titleView = title;
		}

		private List<PhotoBucket> buckets;
		private String selectedBuckets;

		private void showBucket(PhotoBucket bucket) {
			adapter.setItems(bucket.items);
			titleView.setText(bucket.name);
		}

		@Override
		public void onBucketsLoaded(@NonNull  List<PhotoBucket> result) {
			// The load can finish after the activity is gone, so touching views or the dialog is
			// skipped then.
			if (isDestroy || isFinishing()) {
				return;
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			this.buckets = result;
			if (buckets == null || buckets.isEmpty()) {
				ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_not_found_video_or_pic, new Object[0]));
				return;
			}
			selectManager.setBuckets(buckets);
			String bucketName = "";
			int selectedPosition = 0;
			Intent intent = getIntent();
			if (intent != null) {
				// Only overrides the preview setting when the caller sent the extra, leaving the
				// existing value otherwise.
				if (intent.hasExtra("canshow_camera")) {
					SelectedPhotoItemsManager.setPreviewEnabled(intent.getBooleanExtra("canshow_camera", true));
				}
				bucketName = intent.getStringExtra(SELECTED_BUCKETS_KEY);
				selectedPosition = intent.getIntExtra(SELECTED_BUCKET_POSITION_KEY, 0);
				ArrayList<PhotoItem> items = intent.getParcelableArrayListExtra(PENDING_PUBLISH_KEY);
				// Pending items from the publish screen are re-added so that a return from
				// publishing keeps the previous picks.
				if (items != null && items.size() != 0) {
					selectManager.addSelectedItems(items);
				}
			}
			// With no requested bucket, the first bucket whose name equals "Camera" ignoring case
			// is shown, and otherwise the first bucket in the list.
			if (TextUtils.isEmpty(bucketName)) {
				//优先展示Camera目录
				boolean cameraFound = false;
				for (PhotoBucket bucket : buckets) {
					if ("Camera".equalsIgnoreCase(bucket.name)) {
						showBucket(bucket);
						cameraFound = true;
						break;
					}
				}
				if (!cameraFound) {
					showBucket(buckets.get(0));
				}
			}else {
				showBucketItems(selectManager.getBucket(bucketName));
			}
			// The saved position is clamped to the item count; for example position 120 in a
			// 40-item bucket scrolls to 40.
			recyclerView.scrollToPosition(Math.min(selectedPosition, adapter.getItemCount()));
			bucketStateNotifier.refreshSelectionState();
		}

		/**
		 * Empty selection hides the counter and greys both buttons; otherwise the counter shows
		 * the count, for example "3".
		 */
		void refreshSelectionState() {
			if (selectManager.isSelectionEmpty()) {
				//没有选中任何图片时，隐藏完成数量
				completeNum.setText("");
				completeNum.setVisibility(View.INVISIBLE);
				previewBtn.setTextColor(Color.GRAY);
				completeBtn.setTextColor(Color.GRAY);
			} else {
				completeBtn.setTextColor(getResources().getColor(R.color.complete_button_color));
				previewBtn.setTextColor(getResources().getColor(R.color.preview_button_color));
				completeNum.setVisibility(View.VISIBLE);
				completeNum.setText(String.valueOf(selectManager.getSelectedCount()));
			}
		}

		// start select bucket activity
		void showBucketSelection() {
			if (buckets == null || buckets.isEmpty()) {
				return;
			}
			ArrayList<PhotoBucketSelectionActivity.DisplayItem> items = new ArrayList<>();
			for (PhotoBucket bucket : buckets) {
				// The first item of each bucket supplies its cover path, so every bucket is
				// expected to hold at least one item.
				items.add(new PhotoBucketSelectionActivity.DisplayItem(bucket.bucketId, bucket.getItems().size(), bucket.name, bucket.getItems().get(0).imagePath));
			}
			Intent intent = new Intent(PhotoPickActivity.this, PhotoBucketSelectionActivity.class);
			intent.putExtra("buckets", items);
			// Request code 1 is handled in handleActivityResult by showing the bucket named in the
			// result.
			startActivityForResult(intent, 1);
			overridePendingTransition(0, 0);
		}

		void handleActivityResult(int requestCode, int resultCode, Intent data) {
			// Results without data are ignored entirely, including for request code 2.
			if (data == null) {
				return;
			}
			switch (requestCode) {
				case 1:
					selectedBuckets = data.getStringExtra(SELECTED_BUCKETS_KEY);
					showBucketItems(selectManager.getBucket(selectedBuckets));
					break;
				case 2:
					//更新图片选择状态
					previewing = false;
					// RESULT_OK from preview means the user confirmed there, so its data is
					// forwarded the same way as publishSelected does and this screen closes.
					if (resultCode == RESULT_OK) {
						if (fromPlugin) {
							PhotoPickActivity.this.startActivity(data);
						} else {
							PhotoPickActivity.this.setResult(RESULT_OK, data);
						}
						finish();
						selectManager.clearSelection();
					} else {
						data.getParcelableArrayListExtra(MODIFIED_LIST_KEY);
						// On any other preview result, selections may have changed in the preview,
						// so visible badges, the counter and the adapter mode are rebuilt.
						adapter.resetVisibleItems();
						refreshSelectionState();
						updateAdapterMode();
					}
					break;
				// Result of the video editor started in onItemVideoClick; clickedItem is the video
				// that was sent.
				case 20001:
					if (clickedItem != null) {
						// The editor was left without output.
						if (resultCode == Activity.RESULT_CANCELED) {
							return;
						}
						openVideo(data.getStringExtra("video_path"), data.getStringExtra("video_cover"), clickedItem.duration);
					}
			}
		}

		private void openVideo(String path, String cover, long duration) {
			// An empty path means the editor produced no video, so no preview is started.
			if (TextUtils.isEmpty(path)) {
				return;
			}
			ToffeePluginUtil.startVideoPreview(PhotoPickActivity.this, path);
		}

		private void showBucketItems(PhotoBucket bucket) {
			adapter.setItems(bucket.getItems());
			titleView.setText(bucket.name);
		}

		private void openPreview() {
			if (selectManager.isSelectionEmpty()) {
				return;
			}
			Intent intent = new Intent(PhotoPickActivity.this, PhotoPreViewActivity.class);
			// The manager fills the intent with the current selection; request code 2 brings the
			// result back here.
			selectManager.fillPreviewIntent(intent);
			startActivityForResult(intent, 2);
		}

		private void openPreviewAt(PhotoItem startAt) {
			Intent intent = new Intent(PhotoPickActivity.this, PhotoPreViewActivity.class);
			// Unlike openPreview, this starts from the tapped item and also passes comeFrom.
			selectManager.putPreviewExtra(intent, startAt);
			intent.putExtra(COME_FROM_KEY, comeFrom);
			startActivityForResult(intent, 2);
		}

		/**
		 * Nothing happens with an empty selection, so the back path can call this safely and still
		 * fall through to finishing normally.
		 */
		private void publishSelected() {
			if (selectManager.isSelectionEmpty()) {
				return;
			}
			publishing = true;
			Intent intent = new Intent(PhotoPickActivity.this, NinePhotosPublishActivity.class);
			intent.putParcelableArrayListExtra(PENDING_PUBLISH_KEY, selectManager.getSelectedItems());
			if (!adapter.getItems().isEmpty()) {
				// The current bucket id and first visible position let the publish screen send the
				// user back to the same place.
				intent.putExtra(SELECTED_BUCKETS_KEY, adapter.getItems().get(0).bucketID);
			}
			intent.putExtra(SELECTED_BUCKET_POSITION_KEY, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
			intent.putExtra("from_type", "from_album");
			if (fromPlugin) {
				PhotoPickActivity.this.startActivity(intent);
			} else {
				PhotoPickActivity.this.setResult(RESULT_OK, intent);
			}
			// The selection is cleared after it has been copied into the intent, so the next visit
			// starts empty.
			selectManager.clearSelection();
			finish();
		}

	}

	private ViewClickListener itemClickListener = new ViewClickListener() {
		@Override
		public void onItemSelectToggle(View clickedView, final PhotoItem item) {
			// The clicked view is the item's badge TextView, which shows the 1-based selection
			// index.
			if (clickedView == null || item == null) {
				return;
			}
			final TextView view = (TextView) clickedView;
			if (selectManager.isSelected(item)) {
				view.setText("");
				view.setBackgroundResource(R.drawable.photo_pick_item_unselected);
				// Deselecting shifts the indices of later picks down; the callback repairs the
				// grid position of a shifted item that belongs to the shown bucket.
				selectManager.deselect(item, new PhotoSelectManager.OnPhotoItemSelectedIndexDecrease() {
					@Override
					public void onIndexDecreased(PhotoItem indexHasChanged) {
						List<PhotoItem> currentlyShownItems = adapter.getItems();
						PhotoItem first = currentlyShownItems.isEmpty() ? null : currentlyShownItems.get(0);
						if (first == null) {
							return;
						}
						//查找变更的Item和当前展示的Item所在的Bucket是否一致
						if (!first.bucketID.equals(indexHasChanged.bucketID)) {
							return;
						}
						//重新定位Position
						if (indexHasChanged.getPosition() == -1) {
							for (PhotoItem currentItem: currentlyShownItems) {
								if (currentItem.equals(indexHasChanged)) {
									indexHasChanged.setPosition(currentItem.getPosition());
									break;
								}
							}
						}
					}
				});
				// Other visible badges may show shifted numbers, so every visible cell is rebound.
				adapter.resetVisibleItems();
				bucketStateNotifier.refreshSelectionState();
				updateAdapterMode();
				return;
			} else if (selectManager.getSelectedCount() >= 9) {
				ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_most_select_9_pics, new Object[0]));
				return;
			}
			// select returns the new index, for example 4 when three are already selected, and the
			// badge shows it.
			int index = selectManager.select(item);
			view.setText(String.valueOf(index));
			view.setBackgroundResource(R.drawable.photo_pick_item_selected);
			bucketStateNotifier.refreshSelectionState();
			updateAdapterMode();
		}

		@Override
		public void onItemPreview(final View clickedView, PhotoItem preloadImage) {
			if (preloadImage == null) {
				return;
			}
			bucketStateNotifier.openPreviewAt(preloadImage);
		}

		@Override
		public void onItemVideoClick(View v, PhotoItem item) {
			if (item == null) {
				return;
			}
			// Videos cannot be combined with selected pictures, so a video tap is refused while
			// any picture is selected.
			if (selectManager.getSelectedCount() > 0) {
				ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_cannot_select_pic_with_video, new Object[0]));
				return;
			}
			// Kept for the 20001 result, which reads its duration.
			clickedItem = item;
			ToffeePluginUtil.startVideoEditing(PhotoPickActivity.this, item.imagePath, item.duration, 20001);
		}
	};

	private PhotoItem clickedItem = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		bucketStateNotifier.handleActivityResult(requestCode, resultCode, data);
	}

	private boolean previewing = false;
	private boolean publishing = false;

	private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter already limits it to this action.
			if (intent != null && TextUtils.equals(intent.getAction(), "com.bralefen.video.publish_success")) {
				PhotoPickActivity.this.finish();
				startActivity(new Intent(PhotoPickActivity.this, LocalVideoLowActivity.class));
				// Tells other screens in the flow to close as well.
				BralefenCameraPluginUtilLite.sendJumpFinishBroadcast(getApplicationContext());
			}
		}
	};

	@Override
	public void onBackPressed() {
		// When SelectedPhotoItemsManager is enabled, back simply discards the picks.
		if (SelectedPhotoItemsManager.isEnabled()) {
			selectManager.clearSelection();
		} else if (backPressLimited && selectManager.isSelectionEmpty()) {
			ToastUtils.showToast(this, getResources().getString(R.string.at_lease_one_photo));
			return;
		} else {
			// With a non-empty selection this publishes and finishes; with an empty one it does
			// nothing and back closes the screen normally.
			bucketStateNotifier.publishSelected();
		}
		super.onBackPressed();
	}

	public static void showMaxSelectedToast() {
		ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.up_to_max_selected_pictures));
	}

	/**
	 * Any selection restricts the adapter to pictures, matching the rule in onItemVideoClick; an
	 * empty selection shows both again.
	 */
	private void updateAdapterMode() {
		if (adapter == null || selectManager == null) {
			return;
		}
		String type = EXTRA_SHOW_BOTH;
		if (selectManager.getSelectedCount() > 0) {
			type = EXTRA_SHOW_PIC;
			adapter.setShowType(EXTRA_SHOW_PIC);
		} else {
			adapter.setShowType(EXTRA_SHOW_BOTH);
		}
		adapter.updateVisibleHolders(type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (publishReceiver != null) {
			unregisterReceiver(publishReceiver);
		}
	}
}
