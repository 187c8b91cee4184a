/*
 * Fetches nearby feeds from the NEARBY_DYNAMIC endpoint for two consumers. As a RefreshListener it
 * serves the feed list: requestRefresh clears the offset and reads the current location, and
 * requestData builds the query from the stored filter fields. Results go to onHeadResult when no
 * offset is held and to onFootResult otherwise, and the server's offset is then kept for the next
 * page. The loading2 and pendingRefresh flags let a filter change made during a request restart
 * the refresh once that request ends. As a BaseVideosDataLoader, refresh sends the same query and
 * hands type-4 feeds to the video listener.
 */
package com.bralefen.main.nearby.dynamic;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.Utils;
import com.bralefen.video.loader.BaseVideosDataLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NearByDynamicDataLoader extends BaseVideosDataLoader
        implements RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {

    private int gender;
    private int type;
    /**
     * Paging cursor from the last response. When it is null or empty, the next list result is
     * treated as a first page.
     */
    private String offset;
    private double latitude;
    private double longitude;
    private int orderBy;
    /**
     * True from the start of requestData until its response or failure reaches retryIfPending;
     * refresh never changes it.
     */
    private boolean loading2;
    /**
     * Set when a refresh is requested while loading2 is true, and consumed by retryIfPending.
     */
    private boolean pendingRefresh;
    /**
     * Updated only inside refresh and set by the offset constructor; hasMore() does not read it.
     */
    private boolean hasMore = true;
    /**
     * Stored by requestRefresh and reused as the request's refresh flag by requestLoadMore and
     * refresh.
     */
    private boolean refreshing;
    FocusData.FocusDataParser parser = new FocusData.FocusDataParser();
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;

    public NearByDynamicDataLoader(int gender, int type) {
        this.orderBy = 0;
        this.loading2 = false;
        this.pendingRefresh = false;
        this.gender = gender;
        this.type = type;
    }

    public NearByDynamicDataLoader(int gender, int type, int orderBy) {
        this.orderBy = 0;
        this.loading2 = false;
        this.pendingRefresh = false;
        this.gender = gender;
        this.type = type;
        this.orderBy = orderBy;
    }

    /**
     * Continuation loader with a known offset and more flag that fixes orderBy to 1, gender to 0
     * and type to 4. The other constructors leave orderBy at 0 by default, which keeps the orderby
     * parameter out of the query.
     */
    public NearByDynamicDataLoader(String offset, boolean hasMore) {
        this.orderBy = 0;
        this.loading2 = false;
        this.pendingRefresh = false;
        this.offset = offset;
        this.hasMore = hasMore;
        this.orderBy = 1;
        this.gender = 0;
        this.type = 4;
    }

    public boolean isLoading2() {
        return loading2;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Marks the loader busy before sending, so onFilterApplied can queue a refresh instead of
     * starting a second request.
     */
    private void requestData(final RecyclerListViewWrapper.RefreshCallback<FocusData,FocusData> callback, final boolean isRefresh) {
        this.loading2 = true;
        ModelRequestListener<FocusData> requestListener = new ModelRequestListener<FocusData>() {
            @Override
            public void onResponse(FocusData model) {
                handleSuccess(model);
            }

            public void handleSuccess(final FocusData data) {
                // A queued refresh takes priority: this response is dropped and a new first-page
                // request is sent in its place.
                if (retryIfPending(callback,isRefresh)) return;
                if (data != null) {
                    // Runs before the hop to the UI thread, so null entries are already gone when
                    // the callback receives the data.
                    markShowDistance(data);
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            if(callback != null){
                                // Head or foot is chosen from the offset at delivery time. The
                                // offset is updated only after the callback, so the first page of
                                // a refresh, sent with a null offset, reaches onHeadResult.
                                if (TextUtils.isEmpty(offset)) {
                                    callback.onHeadResult(data, true, data.more);
                                }else {
                                    callback.onFootResult(data, true, data.more);
                                }
                            }
                            offset = data.offset;
                        }
                    });
                } else {
                    // Null data ends the load as unsuccessful with no more pages. This branch runs
                    // directly on the listener's thread rather than through JobWorker.
                    if (TextUtils.isEmpty(offset)) {
                        callback.onHeadResult(null, false, false);
                    } else {
                        callback.onFootResult(null, false, false);
                    }
                }
            }

            @Override
            public void onAsyncResponse(FocusData object) {
                delayAsync(object);
            }
            @Override
            public void onFailure(HttpError error, int errno, String err, FocusData object) {
                handleFailure(error,errno,err,object);
            }
            public void handleFailure(HttpError error, int errno, String err, FocusData object) {
                if (retryIfPending(callback,isRefresh)) return;
                if (callback != null) {
                    if (TextUtils.isEmpty(offset)) {
                        callback.onHeadResult(null, false, false);
                    } else {
                        callback.onFootResult(null, false, false);
                    }
                }
            }
            // Blocks the calling thread for three seconds and ignores the model.
            public void delayAsync(FocusData model) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // lat, lng, gender and type are always sent. offset is added only when non-empty and
        // orderby only when non-zero, so the default constructors send no orderby.
        ModelAdapterRequest request = new ModelAdapterRequest<FocusData>(HttpConstant.MAP.NEARBY_DYNAMIC, requestListener, parser);
        request.addGetParameter("lat", String.valueOf(latitude));
        request.addGetParameter("lng", String.valueOf(longitude));
        request.addGetParameter("gender", String.valueOf(gender));
        request.addGetParameter("type", String.valueOf(type));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (orderBy != 0) {
            request.addGetParameter("orderby", String.valueOf(orderBy));
        }
        request.setRefresh(isRefresh);
        HttpClient.addRequest(request);
    }

    /**
     * Clears loading2 on every outcome. If a refresh was queued, it starts one through
     * requestRefresh, which sets loading2 again, and then clears the queue flag; returning true
     * tells the caller to discard its own result.
     */
    private boolean retryIfPending(RecyclerListViewWrapper.RefreshCallback<FocusData,FocusData> callback,boolean isRefresh) {
        this.loading2 = false;
        if (this.pendingRefresh) {
            this.requestRefresh(callback,isRefresh);
            this.pendingRefresh = false;
            return true;
        }
        return false;
    }

    /**
     * A coordinate of exactly 0.0 on either axis counts as having no location.
     */
    private boolean hasLocation() {
        return this.latitude != 0.0 && this.longitude != 0.0;
    }

    public void setGender(int feedGender) {
        this.gender = feedGender;
    }

    /**
     * Removes null entries from the page and, only when a location is known, marks each
     * BaseFocusFeed to show its distance. Without a location the method returns early and null
     * entries are kept.
     */
    private void markShowDistance(FocusData data) {
        if (data == null || data.feeds == null) {
            return;
        }
        if (data.feeds.size() <= 0) {
            return;
        }
        if (!this.hasLocation()) {
            return;
        }

        Iterator iter = data.feeds.iterator();
        while (iter.hasNext()) {
            BaseFeed feed = (BaseFeed) iter.next();
            if (feed == null) {
                iter.remove();
            } else if (feed instanceof BaseFocusFeed) {
                ((BaseFocusFeed) feed).showDistance = true;
            }
        }
    }

    @Override
    public void requestRefresh(RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean refreshing) {
        this.latitude = 0.0D;
        this.longitude = 0.0D;
        // A null offset makes the next request a first page and routes its result to
        // onHeadResult.
        this.offset = null;
        // The location is read fresh on every refresh.
        this.latitude = Location.getLatitude();
        this.longitude = Location.getLongitude();
        this.refreshing = refreshing;
        requestData(callback,refreshing);
    }

    /**
     * These values last only until the next requestRefresh, which reloads the coordinates from
     * Location.
     */
    public void setLocation(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    @Override
    public void requestLoadMore(RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
        // Keeps the stored offset, so a non-empty offset sends the result to onFootResult, and
        // reuses the refresh flag from the last requestRefresh.
        requestData(callback,refreshing);
    }

    public String getOffset() {
        return offset;
    }

    /**
     * Video pager path. It sends the same query with the current offset and, on success, advances
     * offset and hasMore even when no listener is set, then passes only non-null feeds of type 4
     * to listener.onVideosLoaded. An empty page, or a page with no type-4 feed, shows the
     * load-more failure toast instead.
     */
    @Override
    public void refresh() {
        ModelRequestListener requestListener = new ModelRequestListener<FocusData>() {
            @Override
            public void onResponse(FocusData model) {
                handleSuccess(model);
            }

            public void handleSuccess(FocusData object) {
                // A response that arrives after the loader is destroyed is ignored entirely,
                // including the loading flag.
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                if (object == null) {
                    // Null data is treated as a failure, which shows the failure toast.
                    handleFailure(null,-1,null,null);
                    return;
                }

                List<BaseFeed> feeds = object.feeds;
                offset = object.offset;
                if (Utils.isEmpty(feeds)) {
                    // An empty page ends paging for the pager.
                    hasMore = false;
                    showToast(true, R.string.video_loadmore_failure);
                    return;
                }

                hasMore = object.more;

                if (listener == null) {
                    return;
                }
                ArrayList tmpLiveList = new ArrayList<>();
                for (BaseFeed feed : feeds) {
                    if (feed == null) continue;
                    if (feed.type == 4) {
                        tmpLiveList.add(feed);
                    }
                }

                if (Utils.isEmpty(tmpLiveList)) {
                    showToast(true, R.string.video_loadmore_failure);
                    return;
                }

                listener.onVideosLoaded(tmpLiveList);
            }

            @Override
            public void onAsyncResponse(FocusData object) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String err, FocusData object) {
                handleFailure(error,  errno,  err,  object);
            }
            public void handleFailure(HttpError error, int errno, String err, FocusData object) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showToast(true, R.string.video_loadmore_failure);
            }
        };
        ModelAdapterRequest request = new ModelAdapterRequest<FocusData>(HttpConstant.MAP.NEARBY_DYNAMIC, requestListener, parser);
        request.addGetParameter("lat", String.valueOf(this.latitude));
        request.addGetParameter("lng", String.valueOf(this.longitude));
        request.addGetParameter("gender", String.valueOf(gender));
        request.addGetParameter("type", String.valueOf(type));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if(orderBy != 0){
            request.addGetParameter("orderby", String.valueOf(orderBy));
        }
        request.setRefresh(refreshing);
        HttpClient.addRequest(request);
    }

    @Override
    public void prefetch() {

    }

    @Override
    public void loadMore(int size,boolean first) {

    }

    /**
     * Returns false no matter what the hasMore field holds.
     */
    @Override
    public boolean hasMore() {
        return false;
    }
}
