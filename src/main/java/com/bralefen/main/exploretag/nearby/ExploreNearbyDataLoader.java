/*
 * Fetches pages of the nearby feed, choosing at each refresh between a request by location and a
 * request by province and city. requestRefresh resets paging, reads the current location and
 * starts the first page. requestLoadMore continues with the stored offset, coordinates and fresh
 * flag, so it depends on an earlier refresh. Each response updates offset and flags feeds for
 * distance display when a location is known. It then goes back through the callback, as a head
 * result wrapped in FocusWithPengpeng or as a foot result of bare FocusData.
 */
package com.bralefen.main.exploretag.nearby;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.Request.ModelAdapterRequest;

/**
 * 发现-附近-动态数据管理
 */
public class ExploreNearbyDataLoader implements RecyclerListViewWrapper.RefreshListener<ExploreNearbyDataLoader.FocusWithPengpeng, FocusData> {
    /**
     * One parser instance serves every request this loader builds.
     */
    FocusData.FocusDataParser parser = new FocusData.FocusDataParser();
    /**
     * Fresh flag from the last requestRefresh, reused for each load-more that follows.
     */
    private boolean refreshing;
    private double latitude;
    private double longitude;
    /**
     * Paging cursor: when it is null or empty, the next response is a head page; otherwise it goes
     * into the request and is replaced by each page's offset.
     */
    private String offset;
    private int feedType;
    private final boolean enableLocation;

    public ExploreNearbyDataLoader(int feedType, boolean enableLocation) {
        this.feedType = feedType;
        this.enableLocation = enableLocation;
    }

    /**
     * Used when no coordinates are known: the request is built with the province and city from
     * Location.
     */
    private void loadFocusList(final RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback, boolean refreshing) {
        ConcurrentDataLoader requestLoader = new ConcurrentDataLoader();
        ModelAdapterRequest homepageRequest = RequestUtils.getFocusRequestWithGender(
                parser, 50, feedType, Location.getProvinceCity(), offset, refreshing);

        requestLoader.loadWithAdapter(
                new ModelAdapterRequest[]{
                        homepageRequest
                },
                new Class[]{
                        FocusData.class
                }, new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onAllLoaded(Object[] args) {
                        // Read from offset before it is overwritten below, so the page that began
                        // with an empty cursor is delivered as the head page.
                        boolean isHeader = TextUtils.isEmpty(offset);
                        // a failure is reported, and no result callback follows
                        if (ConcurrentDataLoader.hasError(args)) {
                            if (isHeader) {
                                // On error the page goes back with a false success flag and no
                                // more pages, through the same head or foot path that a success
                                // takes.
                                callback.onHeadResult(null, false, false);
                            } else {
                                callback.onFootResult(null, false, false);
                            }
                            return;
                        }

                        FocusData focusData = null;
                        if (args.length > 0 && args[0] instanceof FocusData) {
                            focusData = (FocusData) args[0];
                            markShowDistance(focusData);
                            // Stores the next cursor; a null or empty value here makes the next
                            // response be delivered as a head page.
                            offset = focusData.offset;
                        }

                        // A missing payload is treated as the end of the list.
                        boolean hasMore = focusData != null ? focusData.more : false;
                        if (isHeader) {
                            // The head page is wrapped even when focusData is null, and the
                            // adapter then empties its list.
                            FocusWithPengpeng focusWithPengpeng = new FocusWithPengpeng(focusData);
                            callback.onHeadResult(focusWithPengpeng, true, hasMore);
                        } else {
                            callback.onFootResult(focusData, true, hasMore);
                        }
                    }
                });
    }

    /**
     * 加载附近列表
     */
    private void loadNearbyByLocation(final RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback, boolean refreshing) {
        // Same flow as loadFocusList, except that the request carries the stored latitude and
        // longitude.
        ConcurrentDataLoader requestLoader = new ConcurrentDataLoader();

        ModelAdapterRequest homepageRequest = RequestUtils.getNearbyFocusRequest(
                parser, latitude, longitude, feedType, 30, offset, refreshing);
        requestLoader.loadWithAdapter(
                new ModelAdapterRequest[]{
                        homepageRequest
                },
                new Class[]{
                        FocusData.class
                }, new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onAllLoaded(Object[] args) {
                        // Head or foot is chosen as in loadFocusList, from the cursor at the time
                        // the response arrives.
                        boolean isHeader = TextUtils.isEmpty(offset);
                        if (ConcurrentDataLoader.hasError(args)) {
                            if (isHeader) {
                                callback.onHeadResult(null, false, false);
                            } else {
                                callback.onFootResult(null, false, false);
                            }
                            return;
                        }

                        FocusData focusData = null;
                        if (args.length > 0 && args[0] instanceof FocusData) {
                            focusData = (FocusData) args[0];
                            markShowDistance(focusData);
                            offset = focusData.offset;
                        }

                        boolean hasMore = focusData != null ? focusData.more : false;
                        if (isHeader) {
                            FocusWithPengpeng focusWithPengpeng = new FocusWithPengpeng(focusData);
                            callback.onHeadResult(focusWithPengpeng, true, hasMore);
                        } else {
                            callback.onFootResult(focusData, true, hasMore);
                        }
                    }
                });
    }

    private void markShowDistance(FocusData focusData) {
        if (focusData == null)
            return;
        if (focusData == null || focusData.feeds == null || focusData.feeds.size() <= 0) {
            return;
        }
        // Distance is flagged only when both coordinates are non-zero, and only on BaseFocusFeed
        // entries; other feed types are left as they are.
        if (hasLocation()) {
            for (BaseFeed feed : focusData.feeds) {
                if (feed instanceof BaseFocusFeed) {
                    ((BaseFocusFeed) feed).showDistance = true;
                }
            }
        }
    }

    private boolean hasLocation() {
        // A coordinate of exactly 0 on either axis counts as no location: latitude 30.5 with
        // longitude 0 takes the province and city path.
        return latitude != 0 && longitude != 0;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    @Override
    public void requestRefresh(RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback, boolean fresh) {
        // Clearing offset makes this refresh's response a head page, and the coordinates are read
        // again so that a changed location picks the request type anew.
        latitude = 0;
        longitude = 0;
        offset = null;
        latitude = Location.getLatitude();
        longitude = Location.getLongitude();
        refreshing = fresh;
        if (hasLocation()) {
            loadNearbyByLocation(callback, fresh);
        } else {
            loadFocusList(callback, fresh);
        }
    }

    @Override
    public void requestLoadMore(RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback) {
        // Uses the coordinates read at the last refresh, so each load-more keeps the same request
        // type as its head page.
        if (hasLocation()) {
            loadNearbyByLocation(callback, refreshing);
        } else {
            loadFocusList(callback, refreshing);
        }
    }

    /**
     * Head-page payload for ExploreNearByAdapter.onHeadData. focusData may be null.
     */
    public static class FocusWithPengpeng {
        public FocusData focusData;

        public FocusWithPengpeng(FocusData focusData) {
            this.focusData = focusData;
        }
    }

}
