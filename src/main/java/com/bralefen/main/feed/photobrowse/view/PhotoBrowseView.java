/*
 * A full-screen, swipeable photo browser. setData sizes the dot indicator, builds one
 * PhotoBrowseItemView per photo up front, and installs the inner adapter. It locks paging when
 * there is one photo, jumps to the start position, and logs each page shown. For each page, the
 * adapter first shows a preview bitmap from LoadingBitmapCallback or a placeholder color. It then
 * loads the full bitmap by URL and swaps it in on the UI thread, caching it per position. Taps,
 * drags and the menu all end in dismiss(), which may animate the photo back to its source
 * rectangle before telling the host. setData must run before dismiss, showMenu or paging, since
 * they read itemViews and browseInfo.
 */
package com.bralefen.main.feed.photobrowse.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.photobrowse.menu.PhotosMenu;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import razerdp.github.com.baseuilib.widget.common.HackyViewPager;
import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;
import razerdp.github.com.baseuilib.widget.indicator.DotIndicator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseView extends CustomBaseView implements View.OnClickListener, GalleryPhotoView.PhotoViewCallback {

    public static final String TAG = "PhotoBrowseView";

    private View backgroundView;
    private HackyViewPager viewPager;
    private View maskView;
    private DotIndicator indicator;

    private PhotoBrowseInfo browseInfo;

    private List<PhotoBrowseItemView> itemViews;
    private PhotosMenu menu;
    private BaseFocusFeed feed;

    private boolean showShare = true;

    private ViewGroup parentView;

    private boolean needAnim = true;

    private SparseBooleanArray loadedPositions = new SparseBooleanArray();

    private LoadingBitmapCallback loadingBitmapCallback;

    public PhotoBrowseView(Context context) {
        super(context);
    }

    public PhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.photo_viewpager);
        backgroundView = findViewById(R.id.v_background);
        indicator = (DotIndicator) findViewById(R.id.dot_indicator);
        ((ImageView) findViewById(R.id.img_more)).setOnClickListener(this);
        // maskView and backgroundView are the same view, found by the same id. Drag fading and the
        // exit animation act on this one background.
        maskView = findViewById(R.id.v_background);
        ViewPropertyAnimator animator = maskView.animate();
        // Fades the background to full opacity over 350 ms when the view is set up.
        animator.setDuration(350);
        animator.alpha(1);
        animator.start();
    }


    /**
     * browseInfo must be non-null, and the context must be an Activity because of the casts below.
     * A null feed logs with an empty feed id.
     */
    public void setData(BaseFocusFeed feed, PhotoBrowseInfo browseInfo) {
        this.feed = feed;
        this.browseInfo = browseInfo;
        String feedId = "";
        if (this.feed != null) {
            feedId = this.feed.relateid;
        }
        indicator.a((Activity) getContext(), this.browseInfo.getPhotosCount());
        indicator.setCurrentSelection(this.browseInfo.getCurrentPhotoPosition());
        initItemViews();
        InnerPhotoViewerAdapter adapter = new InnerPhotoViewerAdapter();
        viewPager.setAdapter(adapter);
        // With a single photo, paging is locked so there is nothing to swipe to.
        if (this.browseInfo.getPhotosCount() == 1) {
            viewPager.setLocked(true);
        } else {
            viewPager.setLocked(false);
        }
        // Runs after setAdapter, so the start position exists in the pager.
        viewPager.setCurrentItem(this.browseInfo.getCurrentPhotoPosition());
        EventAgentWrapper.onFeedImageBrowse(getContext(), feedId, this.browseInfo.getCurrentPhotoPosition());
        final String pageFeedId = feedId;
        // Keeps the dot indicator and the browse statistics in step with each swipe.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentSelection(position);
                EventAgentWrapper.onFeedImageBrowse(getContext(), pageFeedId, position);
            }
        });
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Item views are created eagerly, one per photo, in position order. The adapter can then fetch
     * them with itemViews.get(position) and re-add the same instance when a page returns.
     */
    private void initItemViews() {
        itemViews = new LinkedList<>();
        final int count = this.browseInfo.getPhotosCount();

        for (int i = 0; i < count; i++) {
            final PhotoBrowseItemView itemView = new PhotoBrowseItemView(getActivity());
            itemView.getPhotoView().setCleanOnDetachedFromWindow(false);
            itemView.getPhotoView().setOnDragDismissListener(new GalleryPhotoView.OnDragDismissListener() {
                @Override
                public void a() {
                    maskView.setAlpha(1f);
                }

                @Override
                public void a(float translationY) {
                    // Dragging upward keeps the background fully opaque.
                    if (translationY < 0) {
                        maskView.setAlpha(1f);
                        return;
                    }
                    // Fade the background out as the photo is dragged away
                    float per = translationY / 800;
                    // A drag of 400 px gives alpha 0.5, and 800 px gives 0.
                    maskView.setAlpha(1 - per);
                }

                @Override
                public void b() {
                    dismiss();
                }
            });
            itemView.getPhotoView().setPhotoViewCallback(this);
            itemView.getPhotoView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    dismiss();
                }
            });
            itemViews.add(itemView);
        }


    }

    /**
     * Forwards the photo view's request to the pager container. parentView is set only in
     * instantiateItem, so the request is ignored before any page exists.
     */
    @Override
    public void a(boolean b) {
        LivingLog.d(TAG, "requestDisallowInterceptTouch:disallowIntercept:", b);
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(b);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_more:
                showMenu();
                break;
        }
    }

    /**
     * The menu is created once and reused. hostCallback must be set before this runs, since it is
     * read directly. The menu's dismiss request goes through dismiss() so the exit animation still
     * plays.
     */
    private void showMenu() {
        if (menu == null) {
            menu = new PhotosMenu();
        }
        menu.show(getActivity());
        if (hostCallback.getShareAnchor() != null) {
            menu.setShareAnchor(hostCallback.getShareAnchor());
        }
        menu.setHostCallback(new PhotoHostCallback() {
            @Override
            public void onDismissRequested() {
                dismiss();
            }
        });
        List<String> photoUrls = null;
        // An empty URL list is passed to the menu as null.
        if (browseInfo != null && Utils.isNotEmpty(browseInfo.getPhotoUrls())) {
            photoUrls = browseInfo.getPhotoUrls();
        }
        menu.bindFeed(feed, viewPager.getCurrentItem(), photoUrls);
        menu.setShareVisible(showShare);
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    private PhotoBrowseHostCallback hostCallback;

    public void setPhotoBrowseHostCallback(PhotoBrowseHostCallback hostHandler) {
        this.hostCallback = hostHandler;
    }

    /**
     * Set when dismissal starts and not cleared. Bitmap results that arrive afterward are dropped.
     */
    private boolean dismissing = false;

    /**
     * Dismisses from the page currently shown. Without animation, the host is told at once. With
     * animation, the current item's source rectangle is taken from browseInfo, its spinner is
     * hidden, and the host is told from the exit-animation end callback.
     */
    public void dismiss() {
        dismissing = true;
        PhotoBrowseItemView itemView = itemViews.get(viewPager.getCurrentItem());
        if (itemView == null) {
            LivingLog.e(TAG, "childView is null");
            hostCallback.onDismissRequested();
            return;
        }
        if (!needAnim) {
            hostCallback.onDismissRequested();
        } else {
            Rect mPivotRect = browseInfo.getViewLocalRects().get(viewPager.getCurrentItem());
            itemView.hideLoading();
            itemView.getPhotoView().a(mPivotRect, backgroundView, new GalleryPhotoView.OnExitAnimaEndListener() {
                @Override
                public void a() {
                    hostCallback.onDismissRequested();
                }
            });
        }
    }

    public void setLoadingBitmapCallback(LoadingBitmapCallback callback) {
        this.loadingBitmapCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_browse;
    }

    /**
     * Recycles every cached full and preview bitmap, then calls t() on each item's photo view. The
     * views can't show those bitmaps safely afterward.
     */
    public void releaseResources() {
        InnerPhotoViewerAdapter adapter = (InnerPhotoViewerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            adapter.recycleBitmaps();
        }
        if (!Utils.isEmpty(itemViews)) {
            for (PhotoBrowseItemView itemView : itemViews) {
                itemView.getPhotoView().t();
            }
        }
    }

    class InnerPhotoViewerAdapter extends PagerAdapter {

        /**
         * Full bitmaps already shown, keyed by page position. A page that returns reuses its
         * bitmap instead of loading the URL again.
         */
        private SparseArray<Bitmap> loadedBitmaps = new SparseArray<>();
        /**
         * Preview bitmaps from LoadingBitmapCallback. Each is recycled once its page's full bitmap
         * arrives.
         */
        private SparseArray<Bitmap> previewBitmaps = new SparseArray<>();

        @Override
        public int getCount() {
            return browseInfo.getPhotosCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns a new Bitmap from createBitmap, or null with a toast if the input is invalid.
         * Any Throwable, including running out of memory, is caught and turned into a failed load
         * rather than a crash.
         */
        private Bitmap processBitmap(Bitmap bitmap) {
            if (!BitmapUtils.isValid(bitmap)) {
                ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.pic_load_fail));
                return null;
            }
            Bitmap copyBitmap = null;
            try {
                copyBitmap = Bitmap.createBitmap(bitmap);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.pic_load_fail));
                return null;
            }
            return copyBitmap;
        }

        /**
         * Ensures the enter animation runs for one page only, on its first setPrimaryItem.
         */
        private boolean firstPrimary = true;

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, Object object) {
            if (!needAnim) {
                super.setPrimaryItem(container, position, object);
                return;
            }
            // Play the enter animation once, for the initially selected photo
            if (firstPrimary && object instanceof PhotoBrowseItemView && position == browseInfo.getCurrentPhotoPosition()) {
                firstPrimary = false;
                PhotoBrowseItemView photoView = (PhotoBrowseItemView) object;
                Rect rect = browseInfo.getViewLocalRects().get(position);
                photoView.getPhotoView().a(rect, null);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Stores the pager container so touch-interception requests in a(boolean) have a
            // target.
            parentView = container;
            final PhotoBrowseItemView itemView = itemViews.get(position);
            itemView.getPhotoView().setCenterCropMode(true);
            // Until a position's full image has loaded, zoom is off, a tap dismisses, and a
            // preview or placeholder is shown.
            if (!loadedPositions.get(position)) {
                itemView.getPhotoView().setZoomable(false);
                itemView.getPhotoView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                if (loadingBitmapCallback != null) {
                    Bitmap bitmap = loadingBitmapCallback.loadBitmap(position);
                    // Stored even when invalid, so the preview is recycled when the full image
                    // arrives or on releaseResources.
                    previewBitmaps.put(position, bitmap);
                    if (BitmapUtils.isValid(bitmap)) {
                        itemView.getPhotoView().setImageBitmap(bitmap);
                    } else {
                        // Without a valid preview, the page shows a color from StaggeredColors as
                        // a placeholder.
                        itemView.getPhotoView().setImageDrawable(new ColorDrawable(StaggeredColors.nextColor()));
                    }
                }
            }
            // A cached full bitmap is shown directly. Otherwise the URL is loaded every time the
            // page is instantiated, including after a failed load.
            if (loadedBitmaps.get(position) != null) {
                itemView.getPhotoView().setImageBitmap(loadedBitmaps.get(position));
            } else {
                String url = browseInfo.getPhotoUrls().get(position);
                itemView.showLoading();
                FrescoImageLoader.getInstance().loadBitmap(url, BaseApplication.getContext(), new BaseBitmapDataSubscriber() {

                    @Override
                    protected void onNewResultImpl(final Bitmap bitmap) {
                        // A result that arrives after dismiss has started is discarded.
                        if (dismissing) {
                            return;
                        }
                        // View changes are posted so they run on the UI thread, not on the
                        // loader's callback thread.
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.hideLoading();
                            }
                        });
                        final Bitmap processed = processBitmap(bitmap);
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!BitmapUtils.isValid(processed)) {
                                    ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.pic_load_fail));
                                    return;
                                }
                                itemView.hideLoading();
                                itemView.getPhotoView().setOnClickListener(null);
                                // The preview is no longer needed once the full bitmap is ready,
                                // so it is recycled and removed.
                                if (previewBitmaps.get(position) != null) {
                                    previewBitmaps.get(position).recycle();
                                    previewBitmaps.remove(position);
                                }
                                itemView.getPhotoView().setZoomable(true);
                                // Marking the position loaded makes later instantiateItem calls
                                // skip the preview path and keep zoom on.
                                loadedPositions.put(position, true);
                                itemView.getPhotoView().setImageBitmap(processed);
                                loadedBitmaps.put(position, processed);
                            }
                        });
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.hideLoading();
                            }
                        });
                        ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.pic_load_fail));
                    }
                });
            }
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. Its bitmaps stay cached until releaseResources.
            container.removeView((View) object);
        }

        public void recycleBitmaps() {
            recycleBitmaps(loadedBitmaps);
            recycleBitmaps(previewBitmaps);
        }

        /**
         * Already-recycled bitmaps are skipped. Clearing the array afterward means later
         * instantiations treat every position as uncached.
         */
        private void recycleBitmaps(SparseArray<Bitmap> sparseArray) {
            if (sparseArray == null) {
                return;
            }
            Bitmap temp = null;
            for (int i = 0, size = sparseArray.size(); i < size; i++) {
                temp = sparseArray.get(sparseArray.keyAt(i));
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                }
            }
            sparseArray.clear();
        }
    }

    /**
     * Implemented by the screen hosting the browser. onDismissRequested is called once per
     * dismiss, either directly or after the exit animation. getShareAnchor is read each time the
     * menu opens.
     */
    public interface PhotoBrowseHostCallback {

        void onDismissRequested();

        View getShareAnchor();

    }

    /**
     * Lets PhotosMenu ask the browser to close, which routes through dismiss().
     */
    public interface PhotoHostCallback {

        void onDismissRequested();
    }

    /**
     * Supplies a preview for a page position. An invalid result falls back to a placeholder color.
     * The adapter keeps the returned bitmap and recycles it later.
     */
    public interface LoadingBitmapCallback {

        Bitmap loadBitmap(int position);
    }
}
