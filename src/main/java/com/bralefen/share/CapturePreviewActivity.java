/*
 * Preview screen for captured screenshots. The image paths arrive in the intent extra "list" and
 * are shown in a ViewPager sized from the capture's aspect ratio, opening on the last image. Arrow
 * taps and swipes move between pages while currentIndex, the title counter and arrow visibility
 * stay in step. The share bar sends the current image to social targets through ImageShareManager,
 * or uploads it to S3 and then opens ShareToHJActivity with the returned URL. onCreate's order
 * matters: views and the adapter must exist before sizes are applied and the pager is filled.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareSize;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.SimpleUploadS3Listener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CapturePreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
    private View rootLayout;
	private PreviewAdapter adapter;
	private int currentIndex;
	private int count;
	private OnePageShareView shareView;
    private TextView titleText;

    private ImageShareManager imageShareManager;

    private UploadS3Manager uploader;
    /**
     * Maps a local image path to its uploaded URL. An entry is written on each successful upload,
     * including uploads that no longer trigger a share.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();
    /**
     * Start time of the most recent upload request for sharing to HJ. Upload callbacks compare
     * their own timestamp with this value so that only the newest request acts.
     */
    private long requestTime;

	private List<String> imagePaths;

	/**
	 * Pager size in pixels. pageWidth stays 0 unless the screen is tall enough and the capture
	 * size is known; in that case setupViewPager keeps the layout's own size.
	 */
	private int pageHeight;
	private int pageWidth;

	/**
	 * Launch helper. The list is stored under the "list" key that initSizes reads back.
	 */
	public static void start(Activity activity, ArrayList<String> imagePaths){
		Intent intent = new Intent();
		intent.setClass(activity, CapturePreviewActivity.class);
		intent.putExtra("list", imagePaths);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features are fixed
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_preview);

		uploader = new UploadS3Manager();

		initViews();

		initSizes();

		// Depends on the adapter from initViews and on imagePaths and the page size from
		// initSizes.
		setupViewPager();

		// Runs after setupViewPager has selected the last page, so the arrows match the page shown
		// first.
		updateArrowVisibility();

		initShareViews();

        setupShareManager();
	}

    private void setupShareManager(){
        imageShareManager = new ImageShareManager(this);
        String userId = UserUtils.getUserId();
        // Tags shares from this screen with the user id and the gift-screenshot page for
        // statistics.
        imageShareManager.setStatisticsInfo(userId, "gift_screenshot", "pic");
    }

	private void initSizes(){
		int width = DisplayUtils.getScreenWidth();
		int height = DisplayUtils.getScreenHeight();
		// Uses the shorter screen side as the available height. For example, a 1080x1920 screen
		// with a 60 px status bar gives 1080 - 60 = 1020.
		height = Math.min(width, height) - DisplayUtils.getStatusBarHeight(this);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("list")) {
			imagePaths = intent.getStringArrayListExtra("list");
		}

		int otherLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.capture_share_other_layout_height);
		// The page gets what remains after the share area's fixed height.
		pageHeight = height - otherLayoutHeight;

		int minHeight = DisplayUtils.getBaseHeight();

		// On screens no taller than the base height, pageWidth stays 0 and the pager keeps its
		// layout size.
		if(height > minHeight){
			// Example: with pageHeight 900 and a 1920x1080 capture, pageWidth is 900*1920/1080 =
			// 1600. The multiplication runs first, so integer division loses little.
			if(BitmapUtils.captureHeight >0){
				// keep the captured image's aspect ratio
				pageWidth = pageHeight * BitmapUtils.captureWidth/ BitmapUtils.captureHeight;
			}
		}
	}

	private void setupViewPager(){
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		if(lp != null && pageWidth>0){
			lp.width = pageWidth;
			lp.height = pageHeight;
			viewPager.setLayoutParams(lp);
		}

		// adapter is created in initViews, which runs before this method.
		if (adapter != null) {
            adapter.setImages(imagePaths);
		}
        if(imagePaths != null && imagePaths.size() > 0){
            count = imagePaths.size();
            // Opens on the last image. For example, 3 paths give currentIndex 2 and a title index
            // of 3.
            currentIndex = count - 1;
            viewPager.setCurrentItem(currentIndex);
            updateTitle(currentIndex + 1);
        }
	}

	/**
	 * Hides the left arrow on the first page, the right arrow on the last page, and both arrows
	 * when there is one image. With a null or empty list it changes nothing.
	 */
	private void updateArrowVisibility(){
		if (imagePaths!=null && imagePaths.size() > 0) {
			int size = imagePaths.size();
			if (size > 0) {
				if (size == 1){
					rootLayout.findViewById(R.id.capture_preview_left).setVisibility(View.INVISIBLE);
					rootLayout.findViewById(R.id.capture_preview_right).setVisibility(View.INVISIBLE);
				}else{
					// Reads the pager's current item directly, so the result does not depend on
					// the order in which the two page listeners run.
					if (viewPager.getCurrentItem() == 0) {
						rootLayout.findViewById(R.id.capture_preview_left).setVisibility(View.INVISIBLE);
						rootLayout.findViewById(R.id.capture_preview_right).setVisibility(View.VISIBLE);
					} else if (viewPager.getCurrentItem() == size - 1) {
						rootLayout.findViewById(R.id.capture_preview_left).setVisibility(View.VISIBLE);
						rootLayout.findViewById(R.id.capture_preview_right).setVisibility(View.INVISIBLE);
					} else {
						rootLayout.findViewById(R.id.capture_preview_left).setVisibility(View.VISIBLE);
						rootLayout.findViewById(R.id.capture_preview_right).setVisibility(View.VISIBLE);
					}
				}
			} else {
				rootLayout.findViewById(R.id.capture_preview_left).setVisibility(View.INVISIBLE);
				rootLayout.findViewById(R.id.capture_preview_right).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initViews(){
        rootLayout = findViewById(R.id.root_layout);

		viewPager = (ViewPager) rootLayout.findViewById(R.id.capture_preview_viewpager);
		// The adapter gets the application context and uses it only to load placeholder drawables.
		adapter = new PreviewAdapter(getApplicationContext());
		viewPager.setAdapter(adapter);

		// This single-slot listener only refreshes the arrows. The index-tracking listener below
		// is added separately, so both run on each page change.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updateArrowVisibility();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

        ShareTopBarView topBarView = (ShareTopBarView) rootLayout.findViewById(R.id.preview_titlebar);
        titleText = (TextView) topBarView.findViewById(R.id.top_bar_center_top_tv);
        titleText.setText(StringUtils.getString(R.string.wonderful_moment));
        topBarView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		shareView = (OnePageShareView) rootLayout.findViewById(R.id.capture_preview_shareview);

		rootLayout.findViewById(R.id.capture_preview_left).setOnClickListener(this);
		rootLayout.findViewById(R.id.capture_preview_right).setOnClickListener(this);
		// Keeps currentIndex, which the arrows and share actions read, and the title in step with
		// swipes as well as arrow taps.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				updateTitle(currentIndex+1);
			}
		});
	}

	private void initShareViews(){
        shareView.setTitle(StringUtils.getString(R.string.share_wonderful_moment_others));
        List<ShareViewType> shareTypes = new ArrayList<>();
        shareTypes.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE));
        shareTypes.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN));
        shareTypes.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        shareTypes.add(new ShareViewType("微博", 2, ShareViewType.WEIBO));
        // The personal-feed target is offered only when UserUtils allows it.
        if(UserUtils.isShowAddMoment()){
            shareTypes.add(new ShareViewType("我的动态", 5, ShareViewType.MY_DYNAMIC));
        }
        shareView.setShareTypes(shareTypes);

		shareView.setShareViewListener(new SimpleShareViewListener() {
			@Override
			public void onShareWeixin() {
                // Shares the current page. getImagePath returns null when the index is past the
                // list end.
                String path = adapter.getImagePath(currentIndex);
                imageShareManager.setImageInfo(path, "", 4);
                imageShareManager.shareToWeixin();
			}

			@Override
			public void onShareWeixinCircle() {
                String path = adapter.getImagePath(currentIndex);
                imageShareManager.setImageInfo(path, "", 4);
				imageShareManager.shareToWeixinCircle();
			}

			@Override
			public void onShareWeibo() {
                String path = adapter.getImagePath(currentIndex);
                imageShareManager.setImageInfo(path, "", 4);
                imageShareManager.shareToWeibo();
			}

			@Override
			public void onShareQQ() {
                String path = adapter.getImagePath(currentIndex);
                imageShareManager.setImageInfo(path, "", 4);
                imageShareManager.shareToQQ();
			}

			@Override
			public void onShareQzone() {
                String path = adapter.getImagePath(currentIndex);
                imageShareManager.setImageInfo(path, "", 4);
                imageShareManager.shareToQzone();
			}

			@Override
			public void onShareToHJ() {
				// Ignores a share tap that arrives after the activity is destroyed.
				if (CapturePreviewActivity.this.isDestroyed()) {
					return;
				}

				final String path = adapter.getImagePath(currentIndex);
				if (!TextUtils.isEmpty(path)) {
					final File file = new File(path);
					if (file.exists()) {
						// Each tap stamps a new request time. An earlier upload that finishes
						// later still records its URL but does not open the share screen.
						requestTime = System.currentTimeMillis();

						// The listener keeps this request's timestamp and path, which the
						// callbacks read back as timestamp and filePath.
						uploader.upload(file, new SimpleUploadS3Listener(requestTime, path){
							@Override
							public void onSuccess(UploadS3Manager.UploadS3Task task) {
								List<String> list = task.getUrls();
								if(list != null && list.size() > 0){
									String url = list.get(0);
									if(!TextUtils.isEmpty(url)){
										uploadedUrls.put(filePath, url);
										// only the latest upload request triggers the share
										if (timestamp == requestTime) {
											shareToHJ(filePath, url);
										}
									}
								}
							}

							@Override
							public void onFailed(int errno) {
								LivingLog.debug("dev", "upload image failed, errno:" + errno);
								// The failure toast appears only for the newest request and only
								// while the activity is alive.
								if (timestamp == requestTime) {
									if (CapturePreviewActivity.this.isDestroyed()) {
										return;
									}
									ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.share_friend_failed));
								}
							}
						});
					}
				}

                // The statistics event fires on every tap, even when the path is empty, the file
                // is missing or the upload later fails.
                ShareInfo info = imageShareManager.getShareInfo();
                if(info != null){
                    EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", info.releateId, info.page, info.resourceType);
                }
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Both arrows route here; other view ids are ignored.
		switch (view.getId()) {
			case R.id.capture_preview_left:
				showPrevious();
				break;
			case R.id.capture_preview_right:
				showNext();
				break;
		}
	}

	private void updateTitle(int index){
		if (titleText != null){
			// A single image shows the plain title. Otherwise the string is formatted with the
			// index and the total, for example 2 and 5.
			if(count==1){
				titleText.setText(StringUtils.getString(R.string.wonderful_moment));
			} else{
				titleText.setText(StringUtils.getString(R.string.share_wonderful_moment_count,index,this.count));
			}

		}
	}

	private void showPrevious(){
		// The bounds check keeps setCurrentItem within 0..count-1. currentIndex itself changes
		// only when the page listener fires.
		if(currentIndex > 0 && viewPager != null){
			viewPager.setCurrentItem(currentIndex - 1);
		}
	}

	private void showNext(){
		if(currentIndex < (count-1)  && viewPager != null){
			viewPager.setCurrentItem(currentIndex + 1);
		}
	}

	/**
	 * Called from the upload callback, which may run after the activity has gone, hence the
	 * destroyed check.
	 */
	private void shareToHJ(String localPicPath, String picUrl) {
		if (isDestroyed()) {
			return;
		}

		ShareHJBean shareHJBean = new ShareHJBean();
		shareHJBean.type = 1;
		shareHJBean.urls = picUrl;
		// The local copy is passed as a file URI, while urls carries the uploaded remote address.
		shareHJBean.picPath = "file://" + localPicPath;
		// The size comes from BitmapUtils' last capture dimensions, not from the image file.
		ShareSize shareSize = new ShareSize(BitmapUtils.captureWidth, BitmapUtils.captureHeight);
		shareHJBean.addShareSize(shareSize);
		ShareToHJActivity.launch(this, shareHJBean);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// Empties the adapter and the list taken from the intent before teardown.
		if(adapter!=null){
			adapter.clearImages();
		}

		if (imagePaths != null) {
			if (imagePaths.size() > 0) {
				imagePaths.clear();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Pager adapter over local image paths that recycles SimpleDraweeViews. destroyItem puts views
	 * into mCacheList, instantiateItem reuses them before creating new ones, and each path is
	 * loaded through Fresco as a file URI.
	 */
	public static class PreviewAdapter extends PagerAdapter {
        private List<String> imagePaths = new ArrayList<>();
		private LinkedList<SimpleDraweeView> mCacheList = new LinkedList<>();
        private Context context;

		/**
		 * Number of getItemPosition calls that must still answer POSITION_NONE after the data
		 * changed.
		 */
		private int mRefresh;

		public PreviewAdapter(Context context) {
			super();
            this.context = context;
            // Always 0 here, because the list starts empty.
            mRefresh = imagePaths.size();
		}

        /**
         * A null or empty list is ignored and cannot clear the pages; clearImages does that.
         */
        public void setImages(List<String> paths){
            if(paths != null && paths.size() > 0){
                imagePaths.clear();
                imagePaths.addAll(paths);
                mRefresh = paths.size();
                notifyDataSetChanged();
            }
        }

		@Override
		public int getItemPosition(Object object) {
			// forces the existing pages to be recreated after the data changed
			if (mRefresh > 0) {
				// Each call uses up one credit. For example, after setImages with 3 paths, the
				// next 3 queried pages are recreated and later calls fall back to the default
				// POSITION_UNCHANGED.
				mRefresh--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

        public String getImagePath(int position){
            // Returns null at or beyond the list size, for example position 3 with 3 images.
            if(position < imagePaths.size()){
                return imagePaths.get(position);
            }

            return null;
        }

		@Override
		public Object instantiateItem(ViewGroup container,int position) {
			// Takes the most recently recycled view, because destroyItem adds recycled views to
			// the front.
			SimpleDraweeView view = mCacheList.poll();
			if (view == null) {
				view = new SimpleDraweeView(container.getContext());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(params);

				GenericDraweeHierarchy hierarchy = view.getHierarchy();
				hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.main_def_bg), ScalingUtils.ScaleType.CENTER_CROP);
				hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
				hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.main_def_bg), ScalingUtils.ScaleType.CENTER_CROP);
			}

            String path = imagePaths.get(position);
            // Reused views keep their placeholder and scale setup and only receive a new image.
            FrescoImageLoader.getInstance().loadImage(view, "file://" + path);

			// The view itself is the page key, which is why isViewFromObject compares by identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			SimpleDraweeView albumView = (SimpleDraweeView) object;
			container.removeView(albumView);
			mCacheList.addFirst(albumView);
		}

		public void clearImages() {
            imagePaths.clear();
			notifyDataSetChanged();
		}
	}
}
