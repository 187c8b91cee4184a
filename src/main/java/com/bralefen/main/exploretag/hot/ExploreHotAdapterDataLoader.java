/*
 * Pages hot-feed cards for one channel as the refresh and load-more source of a
 * RecyclerListViewWrapper. A refresh clears the offset and loads the first page through
 * ConcurrentDataLoader, delivering it as a head bean; load-more sends a request built from the
 * offset saved by the previous response and delivers the page as a foot result. The offset is the
 * state shared by both paths, and the isRefresh flag from the last refresh is reused by later
 * load-more requests.
 */
package com.bralefen.main.exploretag.hot;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.StartupStatisticHelper;

public class ExploreHotAdapterDataLoader implements RecyclerListViewWrapper.RefreshListener<HotHeadBeanNew, FocusData> {
    private FocusData.FocusDataParser parser = new FocusData.FocusDataParser();
    private String channel = "live";

    private String offset;
    private boolean isRefresh;

    private RecyclerListViewWrapper.RefreshAdapter adapter;

    public ExploreHotAdapterDataLoader(String channel) {
        this.channel = channel;

    }

    public void setAdapter(RecyclerListViewWrapper.RefreshAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<HotHeadBeanNew, FocusData> callback, boolean isRefresh) {
        // Clearing the offset before building makes the request ask for the first page with
        // position 0.
        offset = null;
        ModelAdapterRequest<FocusData> request = buildRequest();
        this.isRefresh = isRefresh;
        request.setRefresh(isRefresh);
        new ConcurrentDataLoader().loadWithAdapter(new ModelAdapterRequest<?>[]{request}, new Class[]{FocusData.class}, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onAllLoaded(Object[] result ) {
                boolean headSuccess = false;
                FocusData data = null;
                // The result counts as a response only when at least one entry is non-null;
                // otherwise the callback gets a failed head with no more pages.
                if (result!=null&&!ConcurrentDataLoader.isAllNull(result)) {
                    if (result.length > 0 && (result[0] instanceof FocusData)) {
                        data = (FocusData) result[0];
                        headSuccess = true;
                    }

                    saveOffset(data);
                    if (callback != null) {
                        // The head bean is built even when the first entry is not FocusData, in
                        // which case it wraps null and headSuccess stays false.
                        HotHeadBeanNew headBean = new HotHeadBeanNew(data);
                        callback.onHeadResult(headBean, headSuccess, data != null && data.more);
                    }
                } else {
                    if (callback != null) {
                        callback.onHeadResult(null, false, false);
                    }
                }
                // The outcome is reported on both branches, false whenever no FocusData arrived.
                StartupStatisticHelper.onSquareLoadComplete(BaseApplication.getContext(), headSuccess);
            }
        });
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<HotHeadBeanNew, FocusData> callback) {
        ModelAdapterRequest<FocusData> request = buildRequest();
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
                handleAsyncResult(response);
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message, FocusData response) {
                handleFailure(error,responseCode,message,response);
            }

            @Override
            public void onResponse(FocusData response) {
                handleResult(response);
            }

            public void handleResult(FocusData data){
                // A null response is reported as a failed foot with no more pages, and the offset
                // is left unchanged.
                if (data == null){
                    if (callback != null) {
                        callback.onFootResult(data, false, false);
                    }
                    return;
                }
                saveOffset(data);
                if (callback != null) {
                    saveOffset(data);
                    callback.onFootResult(data, true, data.more);
                }

            }

            public void handleAsyncResult(FocusData data){

            }

            public void handleFailure(HttpError error, int responseCode, String message, FocusData data){
                // Failure leaves the offset untouched, so the next load-more asks for the same
                // page again.
                if (callback != null) {
                    callback.onFootResult(null, false, false);
                }
            }
        });
        request.setRefresh(isRefresh);
        HttpClient.send(request);
    }

    /**
     * Null data keeps the current offset; otherwise the response's offset replaces it, and a null
     * or empty one makes the next request a first-page request with position 0.
     */
    private void saveOffset(FocusData data) {
        if (data == null) {
            return;
        }
        this.offset = data.offset;
    }

    public ModelAdapterRequest<FocusData> buildRequest() {
        // Only paged requests (with an offset) pass the adapter's current data count
        int position = 0;
        if (!TextUtils.isEmpty(offset) && adapter != null) {
            // For example, if a first page returned an offset and the adapter now holds 40 items,
            // the next request sends that offset, page size 40 and position 40.
            position = adapter.getDataCount();
        }
        return RequestUtils.getHotCardRequest(parser, channel, offset, 40, position);
    }


    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }


}
