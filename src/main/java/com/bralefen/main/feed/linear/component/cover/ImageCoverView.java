/*
 * Shows a feed's images in a PhotoContents grid and opens a photo browser dialog when one is
 * tapped, reporting how long the browser stayed open. bindFeed and bindVote collect the non-null
 * image URLs from an image or vote feed. They then clear the adapter's cached views and colors and
 * hand it the new list. The inner adapter creates rounded ForceClickImageView cells, gives each a
 * random placeholder color and requests a resized image URL. It keeps the cells by position so the
 * browser can copy a bitmap from them through loadBitmap. The round color and single-image aspect
 * ratio pass through static fields before being copied into each view's adapter.
 */
package com.bralefen.main.feed.linear.component.cover;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.main.feed.linear.LinearImageView;
import com.bralefen.main.feed.photobrowse.PhotoBrowseDialog;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.ForceClickImageView;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.main.feed.utils.FocusUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.utils.VideoUtil;

import java.util.ArrayList;
import java.util.List;

import razerdp.github.com.widget.PhotoContents;
import razerdp.github.com.widget.adapter.PhotoContentsBaseAdapter;

public class ImageCoverView extends RelativeLayout
        implements PhotoContents.OnItemClickListener{

    /**
     * 只有一张图片时该图片的宽高比
     */
    private static float aspectRatio = 1.0f;

    /**
     * Grid that hosts the cells produced by the adapter; this view is its item click listener.
     */
    private PhotoContents container;
    private List<String> imageUrls;
    private InnerContainerAdapter adapter;
    public static final String TAG = "ImageCoverView";
    /**
     * Corner radius in pixels, computed once when the class loads.
     */
    public static final int CORNER_RADIUS = DisplayUtils.dp2px(4.0f);
    /**
     * Static and shared by every ImageCoverView. Each bindFeed copies it into that view's own
     * adapter, which uses its copy for the images it creates or binds.
     */
    private static int roundColor = DisplayUtils.getColor(R.color.white);
    private BaseFocusFeed feed;
    public LinearImageView.Listener listener;

    public ImageCoverView(Context context) {
        super(context);
        init(context);
    }

    public ImageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.linear_feed_image_cover_view,this);
        container = (PhotoContents) findViewById(R.id.imgs_container);
        // Wiring order: the click listener and adapter are attached before any bind call, and
        // imageUrls starts empty rather than null.
        container.setPicsFilledMode(true);
        container.setmOnItemClickListener(this);
        adapter = new InnerContainerAdapter();
        container.setAdapter(adapter);
        imageUrls = new ArrayList<>();
    }

    public void setListener(LinearImageView.Listener listener) {
        this.listener = listener;
    }

    /**
     * Item click callback: opens the browser on the tapped position, with the adapter as the
     * bitmap source.
     */
    @Override
    public void a(ImageView itemView, int position) {
        PhotoBrowseInfo info = PhotoBrowseInfo.create(adapter.getUrls(), container.m(), position);
        PhotoBrowseDialog dialog = PhotoBrowseDialog.showPhotoBrowse((Activity) getContext(), feed, info, adapter);
        if (dialog != null) {
            // The dialog stays open in this case, but no image info request or duration event is
            // sent.
            if (feed == null || feed.getRealFeed() == null || TextUtils.isEmpty(feed.getRealFeed().relateid)) {
                return;
            }
            VideoUtil.requestImageInfo(feed.getRealFeed().relateid);
            // Stored in a field, so opening a second browser from this view before the first is
            // dismissed overwrites the start time.
            browseStartTime = System.currentTimeMillis();
            // The id is captured now, so the event reports the feed that was opened even if the
            // view is rebound before dismissal.
            final String relateid = feed.getRealFeed().relateid;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Checks the view's current feed at dismissal time; if it has been set to
                    // null, no event is sent.
                    if (feed == null) {
                        return;
                    }
                    // Example: opened at 10 000 ms and dismissed at 13 500 ms sends "3500" as the
                    // duration.
                    long duration = System.currentTimeMillis() - browseStartTime;
                    EventAgentWrapper.onEnterDetailEvent(
                            getContext(),
                            "image",
                            relateid,
                            UserUtils.getUserId(),
                            String.valueOf(duration));
                }
            });
        }
    }

    private long browseStartTime = 0;

    /**
     * The feed is stored before the null checks, so a null or empty feed still replaces the
     * previous one for click handling.
     */
    public void bindFeed(BaseFocusFeed bindFeed) {
        this.feed = bindFeed;
        if (feed == null || feed.getRealFeed() == null) {
            return;
        }
        int type = bindFeed.type;
        // 类型 5 为转发
        roundColor = DisplayUtils.getColor(type == 5 ? R.color.forward_bg : R.color.white);
        adapter.roundColor = roundColor;
        // The real feed is cast to ImageFeed, so bindFeed expects image feeds; vote feeds go
        // through bindVote.
        ImageFeed feed = (ImageFeed) bindFeed.getRealFeed();
        if (feed.images == null) {
            return;
        }
        // Only a single non-null image updates the static aspectRatio, which is copied into this
        // view's adapter for onBind.
        // With several images the previous value is kept.
        if (Utils.getSize(feed.images) == 1 && feed.images.get(0) != null) {
            Image image = feed.images.get(0);
            aspectRatio = FocusUtils.getAspectRatio(image);
            adapter.aspectRatio = aspectRatio;
            container.setSingleAspectRatio(aspectRatio);
            container.requestLayout();
        }
        // A fresh list on each bind means the adapter never shares a list that a later bind fills.
        this.imageUrls = new ArrayList<>();
        for (Image image : feed.images) {
            if (image == null) {
                continue;
            }
            this.imageUrls.add(image.image);
        }
        // Clear the cached views and colors before setting new URLs, so loadBitmap cannot
        // return a view from the previous feed.
        adapter.clearViews();
        adapter.setUrls(this.imageUrls);
    }

    /**
     * Unlike bindFeed, this keeps the adapter's current roundColor and aspectRatio and switches
     * the grid to grid display.
     */
    public void bindVote(BaseFocusFeed bindFeed) {
        this.feed = bindFeed;
        if (feed == null || feed.getRealFeed() == null) {
            return;
        }
        container.setGirdDisplay(true);
        this.imageUrls = new ArrayList<>();
        VoteFeed feed = (VoteFeed) bindFeed.getRealFeed();
        for (Image image : feed.getVote_images()) {
            if (image == null) {
                continue;
            }
            this.imageUrls.add(image.image);
        }
        adapter.clearViews();
        adapter.setUrls(this.imageUrls);
    }

    /**
     * Holds the current URLs plus position-keyed caches of cells and placeholder colors;
     * roundColor and aspectRatio are per-adapter copies set by bindFeed.
     */
    static class InnerContainerAdapter extends PhotoContentsBaseAdapter implements PhotoBrowseView.LoadingBitmapCallback {

        private List<String> urls;
        private SparseArray<ImageView> views = new SparseArray<>();
        private SparseIntArray colors = new SparseIntArray();
        private int roundColor = DisplayUtils.getColor(R.color.white);
        private float aspectRatio = 1.0f;

        @Override
        public ImageView a(ImageView convertView, ViewGroup parent, int position) {
            // A new cell is built only when no view is passed in; a passed-in view is returned
            // unchanged.
            if (convertView == null) {
                convertView = new ForceClickImageView(parent.getContext());
                convertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((ForceClickImageView) convertView).setRoundParams(CORNER_RADIUS, roundColor);
                ((ForceClickImageView) convertView).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                // Only new cells are registered here; reused cells are registered when bound.
                views.put(position, convertView);
            }
            return convertView;
        }

        @Override
        public void a(int position, @NonNull ImageView view) {
            // Each bind records the view under its position, so loadBitmap finds the cell
            // currently showing that image.
            views.put(position, view);
            ((ForceClickImageView)view).setRoundParams(CORNER_RADIUS, roundColor);
            // A fresh placeholder color is drawn on every bind, so a rebound cell can change
            // color.
            int color  = StaggeredColors.nextColor();
            view.setBackgroundColor(color);
            colors.put(position, color);
            String originUri = getUrl(position);
            LivingLog.log(TAG, "onBindData:originUri:", originUri);
            String uri;
            // With several images, each requests a 324x324 resize. A single image requests the
            // size that FocusUtils.getFocusSize gives for this adapter's aspectRatio.
            if(b() > 1){
                uri = StringUtils.withImageSize(originUri, 324, 324);
            }else{
                int[] sizes = FocusUtils.getFocusSize(aspectRatio);
                uri = StringUtils.withImageSize(originUri, sizes[0], sizes[1]);
            }
            LivingLog.log(TAG, "onBindData:uri:", uri);
            FrescoImageLoader.getInstance().loadImageWithOptions((SimpleDraweeView) view, uri, false, false, null);

        }

        /**
         * Drops cached cells and colors so positions from a previous feed are not reused.
         */
        public void clearViews() {
            views.clear();
            colors.clear();
        }

        @Override
        public int b() {
            return Utils.getSize(urls);
        }

        /**
         * Returns null for a missing list or an out-of-range position instead of throwing.
         */
        private String getUrl(int position) {
            return urls != null && position >= 0 && position < urls.size()
                    ? urls.get(position) : null;
        }

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
            // The list is stored before d() is called, so d() runs with the new URLs in place.
            d();
        }

        /**
         * Copies the cell's drawing cache into a new bitmap. It returns null when the cache is not
         * valid or the copy runs out of memory.
         */
        @Override
        public Bitmap loadBitmap(int index) {
            views.get(index).setDrawingCacheEnabled(true);
            Bitmap bitmap = views.get(index).getDrawingCache();
            Bitmap result = null;
            if (BitmapUtils.isValid(bitmap)) {
                try {
                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
