/*
 * Lets the user pick a video cover from a list of frames and returns it as image files through the
 * activity result. onCreate reads the video path and frame list from the launching intent and
 * builds the views. A background task then writes a JPEG for each frame that has no path yet and
 * sorts the list by time before handing it to CoversAdapter. Tapping a thumbnail calls back into
 * onCoverSelected, which shows that frame in a zoomable PhotoView and keeps it in coverBitmap.
 * Confirming captures the view as displayed, scales it, writes both images in the background and
 * returns their paths.
 */
package com.bralefen.effvideo.videocover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.stackblur.StackBlurManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.asynctask.fortask.ForeTask;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.videocover.adapter.CoversAdapter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 选择视频封面
 * 
 */
public class ChooseVideoCoverActivity extends BaseFragmentActivity implements View.OnClickListener,
        CoversAdapter.OnCoverSelectListener {
	public static final String TAG = "ChooseVideoCoverActi";

	private static final int SELECTED_POSITION_DEFAULT = 0;
	/**
	 * Cache folder under the app's no-media directory, ending in a separator so file names can be
	 * appended directly; computed once when the class loads.
	 */
	private static final String CACHE_DIR = GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getAppContext()) + File.separator + "video"
	        + File.separator + "cache" + File.separator;

	private ViewGroup rootView;// 根布局

	public TextView topBarLeftBtn;// 左边按钮
	public TextView topBarCenterTv;// 中间文字提示
	public TextView topBarRightBtn;// 右边按钮

	private SimpleDraweeView coverBgImage;// 封面背景模糊图，高斯模糊
	private RelativeLayout coverContainer;// 封面预览容器
	private PhotoViewAttacher photoViewAttacher;
	private PhotoView coverPhotoView;// 封面预览View（可缩放拖动）
	private TextView loadingText;// 加载提示

	private RecyclerView coversRecyclerView;// 封面列表
	private LinearLayoutManager coversLayoutManager;// 封面列表布局管理器
	private CoversAdapter coversAdapter;// 封面适配器

	private String videoPath = "";// 视频路径
	/**
	 * Replaced by the intent's list in onCreate; the frame task fills in paths and sorts it in
	 * place, and setVideoInfos hands the adapter this same list object.
	 */
	private ArrayList<LocalVideoInfo> videoInfos = new ArrayList<LocalVideoInfo>();// 视频帧列表

	private String selectedCoverPath = "";// 选择的封面路径
	private String originCoverPath;// 选择的封面原始缓存路径
	private LocalVideoInfo selectedVideoInfo;// 选择的封面信息
	/**
	 * Unscaled copy of the frame last loaded by onCoverSelected; written out as the original cover
	 * on confirm.
	 */
	private Bitmap coverBitmap;// 封面原始Bitmap数据
	/**
	 * Drawing-cache capture of coverPhotoView, so it keeps the user's zoom and pan, scaled to a
	 * square LocalVideoManager.getVideoWidth() pixels on each side.
	 */
	private Bitmap scaledCoverBitmap;// 预览View截取并缩放后的封面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_video_cover);
		videoPath = getIntent().getStringExtra(VideoCoverUtil.EXTRA_VIDEO_PATH);
		LivingLog.e(TAG, "onCreate:mVideoPath:" + videoPath);
		// Yields null when the extra is absent.
		videoInfos = getIntent().getParcelableArrayListExtra(VideoCoverUtil.EXTRA_VIDEO_INFOS);
		initViews();
		// Must come after initViews, because the task's main-thread step uses coversAdapter and
		// the cover views.
		extractCoverFrames();
	}

	/**
	 * 初始化显示的View
	 */
	private void initViews() {
		rootView = (ViewGroup) findViewById(R.id.root);

		// 顶部按钮
		topBarLeftBtn = (TextView) findViewById(R.id.top_bar_left_btn);
		topBarLeftBtn.setOnClickListener(this);
		topBarCenterTv = (TextView) findViewById(R.id.top_bar_center_top_tv);
		topBarRightBtn = (TextView) findViewById(R.id.top_bar_right_btn);
		topBarRightBtn.setOnClickListener(this);

		coverBgImage = (SimpleDraweeView) findViewById(R.id.img_cover_bg);
		coverContainer = (RelativeLayout) findViewById(R.id.cover_container);
		coverPhotoView = (PhotoView) findViewById(R.id.img_cover);
		initPhotoView();
		loadingText = (TextView) findViewById(R.id.txt_loading);

		// 布局适配
		ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
		// Makes the preview area square: its height equals the screen width.
		layoutParams.height = DisplayUtils.getScreenWidth();
		coverContainer.setLayoutParams(layoutParams);
		int coverContHeight = layoutParams.height;
		layoutParams = coverBgImage.getLayoutParams();
		// The blurred backdrop also reaches behind the top bar: preview height plus top bar height
		// plus the image margin on both sides.
		layoutParams.height = coverContHeight + getResources().getDimensionPixelSize(R.dimen.topbar_height)
		        + (getResources().getDimensionPixelSize(R.dimen.videocover_img_margin) * 2);
		coverBgImage.setLayoutParams(layoutParams);
		coverBgImage.setAlpha(0.3f);

		coversRecyclerView = (RecyclerView) findViewById(R.id.listview_covers);
		coversLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		coversRecyclerView.setLayoutManager(coversLayoutManager);
		// Thumbnails are a fifth of DisplayUtils.getScreenWidth() wide and 1.8 times as tall, e.g. 1080 gives
		// 216 by 388 (388.8 truncated).
		int coverWidth = (int) (DisplayUtils.getScreenWidth() / 5f);
		int coverHeight = (int) (coverWidth * 1.8f);
		layoutParams = coversRecyclerView.getLayoutParams();
		layoutParams.height = coverHeight;
		coversRecyclerView.setLayoutParams(layoutParams);

		coversAdapter = new CoversAdapter(this, coverWidth, coverHeight);
		coversAdapter.setOnCoverSelectListener(this);
		coversRecyclerView.setAdapter(coversAdapter);

		// 颜色
		topBarLeftBtn.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
		topBarRightBtn.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
		topBarCenterTv.setTextColor(getResources().getColor(R.color.black));
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * 分解视频帧
	 */
	private void extractCoverFrames() {
		// On an empty path or a list Utils.isEmpty rejects, nothing is extracted and the adapter keeps
		// zero items.
		if (TextUtils.isEmpty(videoPath) || Utils.isEmpty(videoInfos)) {
			return;
		}
		// Start time shared by every frame file of this run, so runs started at different
		// milliseconds write different names; each name also carries the frame time, e.g. button
		// 1700 and time 500 give 1700_500.jpg.
		final long button = System.currentTimeMillis();
		new ForeTask() {

			@Override
			public void runInBackground() {
				for (LocalVideoInfo model : videoInfos) {
					// 图片已经存在的，不再分解（如礼物帧）
					if (TextUtils.isEmpty(model.path)) {
						String coverPath = prepareCacheDir() + button + "_" + model.time + ".jpg";
						// Runs off the main thread because it reads the video and writes a file;
						// the path is stored on the model only after the call returns.
						BralefenPlayView.saveVideoCover(videoPath, coverPath, 0, 0, (int) model.time);
						model.path = coverPath;
					}
				}
				// 排序
				Collections.sort(videoInfos, new LocalVideoInfoComparator());
			}

			@Override
			public void runOnMainThread() {
				// Called before setVideoInfos so the adapter's selected position is already 0 when
				// rows first bind.
				showBlurredBackground(videoInfos);
				coversAdapter.setVideoInfos(videoInfos);
			}
		}.executeAsync();
	}

	/**
	 * 封面默认排序的比较器
	 * 
	 */
	class LocalVideoInfoComparator implements Comparator {

		private LocalVideoInfoComparator() {
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByTime((LocalVideoInfo) lhs, (LocalVideoInfo) rhs);
		}

		/**
		 * Returns the sign of x.time versus y.time by direct comparison, e.g. 500 against 200
		 * gives 1.
		 */
		public int compareByTime(LocalVideoInfo x, LocalVideoInfo y) {
			if (x.time > y.time) {
				return 1;
			} else if (x.time == y.time) {
				return 0;
			} else {
				return -1;
			}
		}

	}

	/**
	 * 初始化预览图的PhotoView
	 */
	private void initPhotoView() {
		photoViewAttacher = new PhotoViewAttacher(coverPhotoView);
		// FIT_CENTER shows the whole frame inside the square container at first; zooming and
		// panning then set the crop that the confirm capture keeps.
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoViewAttacher.setZoomable(true);
	}

	/**
	 * 确认缓存目录
	 */
	private String prepareCacheDir() {
		// Ensures the folder exists before a frame file is written; called once for each frame
		// that needs extracting.
		FileUtilsLite.ensureDir(CACHE_DIR);
		return CACHE_DIR;
	}

	/**
	 * 显示视频中第一帧为背景的高斯模糊
	 */
	private void showBlurredBackground(ArrayList<LocalVideoInfo> localVideoInfos) {
		if (Utils.isEmpty(localVideoInfos)) {
			return;
		}
		// Selects index 0 before the adapter receives the list, then loads that frame into the
		// preview through onCoverSelected, as if the user had tapped it.
		coversAdapter.setSelectedPosition(SELECTED_POSITION_DEFAULT);
		final LocalVideoInfo defaultSelectedModel = localVideoInfos.get(SELECTED_POSITION_DEFAULT);
		onCoverSelected(defaultSelectedModel);
		String url = "file://" + defaultSelectedModel.path;
		FrescoImageLoader.getInstance().loadBitmap(url, AppEnvLite.getAppContext(), new BaseBitmapDataSubscriber() {

			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				if (!BitmapUtilsLite.isBitmapAvailable(bitmap)) {
					return;
				}
				StackBlurManager stackBlurManager = new StackBlurManager(bitmap);
				// Radius 30 blur computed inside the pipeline callback; only the view update is
				// posted with runOnUiThread.
				final Bitmap blurredBitmap = stackBlurManager.process(30);
				if (!BitmapUtilsLite.isBitmapAvailable(blurredBitmap)) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						coverBgImage.setImageBitmap(blurredBitmap);
					}
				});
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> arg0) {
			}
		});
	}

	/**
	 * 选中封面时回调
	 */
	@Override
	public void onCoverSelected(final LocalVideoInfo coverInfo) {
		// Stored before the null check, so a null argument clears the selection and a later
		// confirm returns RESULT_CANCELED.
		selectedVideoInfo = coverInfo;
		if (selectedVideoInfo == null) {
			return;
		}
		String url = "file://" + coverInfo.path;
		FrescoImageLoader.getInstance().loadBitmap(url, AppEnvLite.getAppContext(), new BaseBitmapDataSubscriber() {

			@Override
			protected void onNewResultImpl(final Bitmap bitmap) {
				if (!BitmapUtilsLite.isBitmapAvailable(bitmap)) {
					return;
				}
				// Fresco's pipeline bitmap is only guaranteed valid during this callback, so an
				// immutable ARGB_8888 copy is what crosses to the UI thread.
				final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Any Throwable is caught and printed, so a failure while setting the
						// image does not end the activity.
						try {
							if (!BitmapUtilsLite.isBitmapAvailable(copy)) {
								return;
							}
							coverBitmap = copy;
							coverPhotoView.setImageBitmap(copy);
							// Lets the attacher recompute its display matrix for the new image's
							// size.
							photoViewAttacher.update();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});

			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> arg0) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int button = v.getId();
		// Cancel clears the selection and returns no data.
		if (button == R.id.top_bar_left_btn) {
			selectedVideoInfo = null;
			setResult(RESULT_CANCELED, null);
			finish();
		} else if (button == R.id.top_bar_right_btn) {
			// Confirming with no selection is treated the same as cancel.
			if (selectedVideoInfo == null) {
				setResult(RESULT_CANCELED, null);
				finish();
				return;
			}
			// The drawing cache renders the view as shown, including the zoom and pan the attacher
			// applied.
			coverPhotoView.setDrawingCacheEnabled(true);
			// Scaled to a square whose side is the video width, e.g. 720 gives 720 by 720,
			// whatever size the view has on screen.
			scaledCoverBitmap = Bitmap.createScaledBitmap(coverPhotoView.getDrawingCache(),
			        LocalVideoManager.getVideoWidth(), LocalVideoManager.getVideoWidth(), true);
			// The loading text stays up until finish(); the file writes run off the main thread.
			loadingText.setVisibility(View.VISIBLE);
			new ForeTask(){

				@Override
				public void runInBackground() {
					selectedCoverPath = createCoverFilePath();
					saveCover(selectedCoverPath);
				}

				// Reads the paths written in runInBackground(), so it depends on it having finished.
				@Override
				public void runOnMainThread() {
					Intent intent = new Intent();
					intent.putExtra(VideoCoverUtil.EXTRA_SELECTED_COVER_PATH, selectedCoverPath);
					intent.putExtra(VideoCoverUtil.EXTRA_ORIGIN_COVER_PATH, originCoverPath);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}.executeAsync();
		}
	}

	@NonNull
	private String createCoverFilePath() {
		// Name built from the current milliseconds plus a fixed suffix, e.g. CACHE_DIR followed by
		// 1700videocover.jpg.
		return CACHE_DIR + System.currentTimeMillis() + "videocover.jpg";
	}

	/**
	 * 保存截取的封面图到文件
	 */
	private void saveCover(String coverPath) {
		// The local coverBitmap holds the scaled capture; this.coverBitmap below is the unscaled
		// frame from onCoverSelected.
		Bitmap coverBitmap = scaledCoverBitmap;
		BitmapUtilsLite.saveBitmapToLocalPath(coverPath, coverBitmap, true);
		// Stored in the field that runOnMainThread puts into the result intent.
		originCoverPath = createCoverFilePath();
		BitmapUtilsLite.saveBitmapToLocalPath(originCoverPath, this.coverBitmap, true);
	}

}
