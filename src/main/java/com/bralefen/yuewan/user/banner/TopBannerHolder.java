/*
 * Runs a horizontally paged carousel of image and video items that can be scrolled without end.
 * With more than one item, the adapter reports Integer.MAX_VALUE positions and maps each one to a
 * real index by modulo. The list starts at size * 1000, so the user can swipe in both directions.
 * Selecting a page marks it in the adapter, updates the dots and listener, stops the video page
 * previously told to play and, if enabled, tells the new page to play through a BannerViewEvent
 * payload. Timer refreshes advance one page, and clicks open an image viewer or a video player.
 */
package com.bralefen.yuewan.user.banner;

import android.app.Activity;

import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.env.AppEnv;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.scan.ImageNewScanActivity;
import com.bralefen.main.media.scan.ImageScanBuilder;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.video.VideoBuilder;
import com.bralefen.yuewan.widget.LayoutManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class TopBannerHolder extends UserBaseBanner<LocalMediaData> {

    /**
     * Any item that is not a video, including a null one, uses IMAGE_TYPE.
     */
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;

    private EasyRecyclerAdapter<LocalMediaData> contentAdapter;
    private boolean needAutoPlayVideo = false;
    /**
     * Adapter position, not real index, of the page last told to play; -1 when none.
     */
    private int originPlayVideoPos = -1;

    @Override
    protected void onPageSelectInner(int pos) {
        // The selection must be set before super runs, because super reaches onPageSelectEvent and
        // startPlayCurrentVideo, which reads getSelectedItemIndex.
        contentAdapter.setSelectedItemOnly(pos);
        super.onPageSelectInner(pos);
    }

    @Override
    protected void onPageSelectEvent(int position) {
        super.onPageSelectEvent(position);
        // Stops the old page before starting the new one, so at most one page has been told to
        // play.
        clearPlayVideo();
        if (needAutoPlayVideo) {
            startPlayCurrentVideo();
        }
    }

    public void clearPlayVideo() {
        if (originPlayVideoPos >= 0) {
            LocalMediaData localMediaData = getData(originPlayVideoPos);
            BannerViewEvent event = new BannerViewEvent();
            if (localMediaData != null && localMediaData.isVideo()) {
                event.stopVideoPlay = true;
                contentAdapter.notifyItemChanged(originPlayVideoPos, event);
            }
            // Reset even when the item was not a video, so the stop is sent at most once.
            originPlayVideoPos = -1;
        }
    }

    public void setNeedAutoPlayVideo(boolean needAutoPlayVideo) {
        this.needAutoPlayVideo = needAutoPlayVideo;
    }

    public void startPlayCurrentVideo() {
        // currentPos is an adapter position. getRealPosition maps it, for example 3001 % 3 = 1,
        // and getItem applies the same modulo, so the lookup stays in range.
        int currentPos = contentAdapter.getSelectedItemIndex();
        LocalMediaData data = getData(getRealPosition(currentPos));
        BannerViewEvent event = new BannerViewEvent();
        if (data != null && data.isVideo()) {
            event.startVideoPlay = true;
            // Setting startVideo on the data also covers a page that gets a full rebind instead of
            // the payload.
            data.startVideo = true;
            contentAdapter.notifyItemChanged(currentPos, event);
            originPlayVideoPos = currentPos;
        }
    }

    public LocalMediaData getData(int position) {
        return contentAdapter.getItem(position);
    }


    protected ItemViewHolder getBannerHolder(int viewType) {
        // viewType IMAGE_TYPE builds UserBannerHolder; any other value builds BannerVideoHolder.
        if (viewType == IMAGE_TYPE) {
            return new UserBannerHolder();
        } else {
            return new BannerVideoHolder();
        }
    }

    protected int getBannerType(int pos) {
        LocalMediaData data = getData(pos);
        if (data != null && data.isVideo()) {
            return VIDEO_TYPE;
        }
        return IMAGE_TYPE;
    }

    @Override
    protected int getRealPosition(int pos) {
        // An empty list maps every position to 0; otherwise the position wraps, so 4001 with 4
        // items gives 1.
        int size = contentAdapter.getItems().size();
        if (size == 0) {
            return 0;
        }
        return pos % size;
    }

    @Override
    public void onCreate(int viewType) {
        super.onCreate(viewType);
        contentAdapter = new EasyRecyclerAdapter<LocalMediaData>(getContext()) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return getBannerHolder(viewType);
            }

            @Override
            public int getItemCount() {
                int size = getItems().size();
                // A single item reports 1, so it cannot be swiped past; two or more report
                // Integer.MAX_VALUE for endless scrolling.
                if (size == 0 || size == 1) {
                    return size;
                }
                return Integer.MAX_VALUE;
            }

            @Override
            public int getItemViewType(int position) {
                return getBannerType(getRealPosition(position));
            }

            @Override
            public LocalMediaData getItem(int position) {
                // Returns null for an empty list, which getBannerType and the play methods check
                // for.
                if (getItems().size() == 0) {
                    return null;
                }
                return getItems().get(getRealPosition(position));
            }
        };

        bannerContent.setAdapter(contentAdapter);

        contentAdapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<LocalMediaData>() {
            @Override
            public void onItemClick(int position, LocalMediaData data) {
                // An item that is neither image nor video does nothing on click.
                if (data.isImage()) {
                    onBannerImageItemClick(data);
                } else if (data.isVideo()) {
                    onBannerVideoItemClick(data);
                }
            }
        });
    }

    public void onBannerImageItemClick(LocalMediaData data) {
        // The viewer gets only the clicked item, at position 0, with controls hidden.
        List<LocalMediaData> total = new ArrayList<>();
        total.add(data);
        ImageScanBuilder imageScanBuilder = new ImageScanBuilder(total)
                .setShowControls(false)
                .setPosition(0);
        ImageNewScanActivity.newBuilder()
                .setScanBuilder(imageScanBuilder)
                .start((Activity) getContext());
    }

    public void onBannerVideoItemClick(LocalMediaData data) {
        WatchesMinimizeManager.Companion companion = WatchesMinimizeManager.Companion;
        // While the minimized manager reports a minimized state, a toast is shown and no player is
        // opened.
        if (companion.getInstance().isMinimized()) {
            ToastUtils.showToastText(AppEnv.getAppContext(), "位于直播间内不可播放～");
            return;
        }
        new VideoBuilder().setVideoData(data).build(getContext());
    }

    @Override
    protected void onRefreshEvent() {
        if (contentAdapter.getItemCount() == 0) {
            return;
        }
        int size = contentAdapter.getItemCount();
        int lastIndex = contentAdapter.getSelectedItemIndex();
        // Advances one page from the selected adapter position with a smooth scroll, and marks
        // that page selected at once rather than waiting for the snap.
        int pos = lastIndex + 1;
        LayoutManagerHelper.smoothScrollToPositionWithOffset(bannerContent, layoutManager, pos, 0);
        onPageSelectInner(pos);
    }

    public void setBannerContent(List<LocalMediaData> data) {
        setBannerContent(data, true);
    }

    @Override
    public void setBannerContent(List<LocalMediaData> data, boolean autoStart) {
        super.setBannerContent(data, autoStart);
        contentAdapter.setItems(data);
        int initIndex = -1;
        // Four items give start index 4000, and 4000 % 4 = 0 is the first item, with 4000 pages
        // available to swipe back. One item starts at 0, and an empty list scrolls and selects
        // nothing. data must not be null.
        if (data.size() > 1) {
            initIndex = data.size() * 1000;
        } else if (data.size() == 1) {
            initIndex = 0;
        }
        if (initIndex >= 0) {
            layoutManager.scrollToPositionWithOffset(initIndex, 0);
            onPageSelectInner(initIndex);
        }
        if (autoStart) {
            start();
        }
    }

    public void onResume() {
        // Resumes auto-advance only when there is more than one item to page through.
        if (contentAdapter.getItems().size() > 1) {
            start();
        } else {
            stop();
        }
    }

    public void onPause() {
        stop();
    }

    @Override
    public void onSetValues(LocalMediaData element, PositionInfo position) {

    }

    public List<LocalMediaData> getTotalData() {
        return contentAdapter.getItems();
    }
}
