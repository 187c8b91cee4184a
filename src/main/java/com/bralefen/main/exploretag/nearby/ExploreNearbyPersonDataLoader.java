/*
 * Loads the nearby-people list page by page for the paging list wrapper, filtered by gender and a
 * time window. The offset returned by the server is the cursor: an empty offset marks a first
 * page, reported as a head result, and any other offset marks a later page, reported as a foot
 * result. A refresh asked for while a request is in flight is only flagged. When the current
 * response or failure arrives, that result is dropped and a new refresh starts in its place.
 */
package com.bralefen.main.exploretag.nearby;

import android.text.TextUtils;

import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.NearbyPersonData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.JobWorker;

public class ExploreNearbyPersonDataLoader implements RecyclerListViewWrapper.RefreshListener<NearbyPersonData, NearbyPersonData> {
    /**
     * A null or empty offset means the next response is a first page; it is replaced by each
     * successful response's offset.
     */
    private String offset;
    /**
     * Remembered from the last refresh so load-more requests reuse the same refresh flag.
     */
    private boolean isRefresh;
    private int gender;
    private int timeDiff;
    /**
     * Set when a request is sent and cleared when its response or failure arrives.
     */
    private boolean requesting = false;
    private boolean pendingRefresh = false;

    private double latitude;
    private double longitude;

    public ExploreNearbyPersonDataLoader(int gender, int timeDiff) {
        this.gender = gender;
        this.timeDiff = timeDiff;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    private void requestPage(final RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback, final boolean refresh) {
        requesting = true;

        ModelRequestListener<NearbyPersonData> requestListener = new ModelRequestListener<NearbyPersonData>() {
            @Override
            public void onAsyncResponse(NearbyPersonData nearbyPersonData) {

            }

            @Override
            public void onResponse(final NearbyPersonData data) {
                // A pending refresh wins over this response, so stale results are never passed to
                // the list.
                if (retryIfPending(callback, refresh)) {
                    return;
                }

                if (data != null) {
                    // Results are posted to the UI thread, and offset is updated only after the
                    // callback. So the head or foot choice uses the offset the request was sent
                    // with: after a refresh, a null offset gives onHeadResult, then the stored
                    // offset makes the next page an onFootResult.
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                        @Override
                        public void onComplete(Object arg) {
                            if(callback != null) {
                                if (TextUtils.isEmpty(offset)) {
                                    callback.onHeadResult(data, true, data.more);
                                } else {
                                    callback.onFootResult(data, true, data.more);
                                }
                            }
                            offset = data.offset;
                        }
                    });
                } else {
                    // A null body is reported like a failure, with no data and no more pages, as a
                    // head or foot result by the current offset.
                    if (TextUtils.isEmpty(offset)) {
                        callback.onHeadResult(null, false, false);
                    } else {
                        callback.onFootResult(null, false, false);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, NearbyPersonData data) {
                if (retryIfPending(callback, refresh)) {
                    return;
                }

                if(callback != null) {
                    if (TextUtils.isEmpty(offset)) {
                        callback.onHeadResult(null, false, false);
                    } else {
                        callback.onFootResult(null, false, false);
                    }
                }
            }
        };

        ModelRequest request = new ModelRequest<>(HttpConstant.MAP.NEARBY_PERSON_LIST, requestListener);
        // The offset is sent only when it is non-empty, so a refresh always asks for the first
        // page.
        request.addGetParameter("gender", String.valueOf(gender));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        request.addGetParameter("timediff", String.valueOf(timeDiff));

        request.setRefresh(refresh);
        HttpClient.addRequest(request);
    }

    /**
     * Clears the requesting flag; if a refresh was queued meanwhile, starts it and reports true.
     */
    private boolean retryIfPending(RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback, boolean refresh) {
        // requestRefresh runs before pendingRefresh is cleared, and it sets requesting back to
        // true for the new request.
        requesting = false;

        if (pendingRefresh) {
            requestRefresh(callback, refresh);

            pendingRefresh = false;

            return true;
        }

        return false;
    }

    /**
     * An exact 0.0 for either coordinate counts as no location.
     */
    private boolean hasLocation() {
        return latitude != 0.0 && longitude != 0.0;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback, final boolean refresh) {
        // Clearing the offset makes the next response a head result, which replaces the list
        // rather than appending to it.
        latitude = 0.0;
        longitude = 0.0;

        offset = null;
        latitude = Location.getLatitude();
        longitude = Location.getLongitude();
        isRefresh = refresh;
        requestPage(callback, refresh);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback) {
        // Continues from the stored offset with the refresh flag of the last refresh.
        requestPage(callback, isRefresh);
    }
}
