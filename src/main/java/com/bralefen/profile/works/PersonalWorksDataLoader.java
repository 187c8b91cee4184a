/*
 * Fetches a user's profile works in pages of 20 from the works list endpoint and hands the results
 * to a RefreshCallback. requestRefresh loads the first page and reports the total work count.
 * requestLoadMore continues from the offset cursor stored by the last successful response. That
 * offset field is the only state shared between the two, so a load-more issued before any response
 * arrives goes out without an offset. A failure or a null response is reported as unsuccessful
 * with no further page.
 */
package com.bralefen.profile.works;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalWorksFragment;

import java.util.List;

public class PersonalWorksDataLoader implements RecyclerListViewWrapper.RefreshListener<List<BaseFeed>, List<BaseFeed>> {
    private final String uid;
    /**
     * One parser instance is set on both the refresh and the load-more requests.
     */
    private IParser<WorkFocusData> parser = new WorkFocusData.WorkFocusDataParser();

    /**
     * Paging cursor returned by the server; while it is null, no offset parameter is sent.
     */
    private String offset;

    /**
     * Told the work count after a successful refresh only, never after load-more.
     */
    private PersonalWorksFragment.OnWorkCountChange workCountListener;

    public PersonalWorksDataLoader(String uid) {
        this.uid = uid;
    }

    public void setWorkCountListener(PersonalWorksFragment.OnWorkCountChange l) {
        this.workCountListener = l;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>> callback, boolean isFind) {
        // Cleared so the refresh starts from the first page; the offset check below therefore
        // never adds the parameter here.
        offset = null;

        ModelRequestListener listener = new ModelRequestListener<WorkFocusData>() {
            @Override
            public void onAsyncResponse(WorkFocusData response) {
                onAsyncWorks(response);
            }

            @Override
            public void onResponse(WorkFocusData response) {
                handleWorks(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, WorkFocusData response) {
                handleWorksFailure(error, errno, errmsg, response);
            }

            // Empty hook; only onResponse changes state.
            public void onAsyncWorks(WorkFocusData response) {

            }

            public void handleWorks(WorkFocusData response) {
                // A null body is reported as a failed head load with no next page.
                if (response == null) {
                    callback.onHeadResult(null, false, false);
                    return;
                }
                boolean hasNext = response.more;
                // The cursor is stored before the callback runs, so a load-more started from the
                // callback already sees it.
                offset = response.offset;
                if (workCountListener != null) {
                    workCountListener.onCountChanged(response.works);
                }
                // success is true and hasNext follows the response's more flag.
                callback.onHeadResult(response.feeds, true, hasNext);
            }

            public void handleWorksFailure(HttpError error, int errno, String errmsg, WorkFocusData response) {
                // Error details are not passed on; the callback only learns that the load failed.
                callback.onHeadResult(null, false, false);
            }
        };

        ModelAdapterRequest<WorkFocusData> request = new ModelAdapterRequest<>(HttpConstant.Works.LIST, listener);
        request.setParser(parser);
        if (offset != null) {
            request.addGetParameter("offset", offset);
        }
        // Page size and owner id go as query parameters on every request.
        request.addGetParameter("num", "20");
        request.addGetParameter("uid", uid);
        HttpClient.addRequest(request);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>> callback) {
        ModelRequestListener listener = new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
                onAsyncFeeds(response);
            }

            @Override
            public void onResponse(FocusData response) {
                handleFeeds(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FocusData response) {
                handleFeedsFailure(error, errno, errmsg, response);
            }

            public void onAsyncFeeds(FocusData response) {

            }

            public void handleFeeds(FocusData response) {
                if (response == null) {
                    // A null body ends paging: success false and hasNext false.
                    callback.onFootResult(null, false, false);
                    return;
                }
                boolean hasNext = response.more;
                // Each page's offset replaces the previous one, moving the cursor forward.
                offset = response.offset;
                callback.onFootResult(response.feeds, true, hasNext);
            }

            public void handleFeedsFailure(HttpError error, int errno, String errmsg, FocusData response) {
                // Error details are dropped, and hasNext false stops further loads.
                callback.onFootResult(null, false, false);
            }
        };

        ModelAdapterRequest request = new ModelAdapterRequest<>(HttpConstant.Works.LIST, listener);
        request.setParser(parser);
        // Sends the cursor saved from the last successful page.
        if (offset != null) {
            request.addGetParameter("offset", offset);
        }
        request.addGetParameter("num", "20");
        request.addGetParameter("uid", uid);
        HttpClient.addRequest(request);
    }
}
