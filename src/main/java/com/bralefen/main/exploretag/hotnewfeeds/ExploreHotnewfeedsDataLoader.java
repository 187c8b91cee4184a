/*
 * Loads pages of the hot/new feed for one tag name over HTTP and passes the results to the refresh
 * wrapper. requestRefresh clears the offset and answers through onHeadResult, while
 * requestLoadMore sends the offset saved from the last successful response and answers through
 * onFootResult. Both build the same request through buildRequest. The offset field is the only
 * state shared between calls, so a load-more issued before any response arrives sends a null
 * offset, the same as a refresh.
 */
package com.bralefen.main.exploretag.hotnewfeeds;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

public class ExploreHotnewfeedsDataLoader implements RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {

    /**
     * Sent as the num parameter on every request.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * Paging cursor taken from the last successful response's offset and sent back unchanged on
     * the next load-more.
     */
    private String offset;
    private String tagName;

    IParser<FocusData> parser = new FocusData.FocusDataParser();

    public ExploreHotnewfeedsDataLoader(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void requestRefresh(RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback, boolean isForcing) {
        // Cleared before the request is built so that a refresh always asks for the first page. A
        // later load-more then starts from the offset of the refresh response.
        offset = null;
        ModelAdapterRequest<FocusData> request = buildRequest(offset, tagName, PAGE_SIZE, parser);
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
                handleAsync(response);
            }

            @Override
            public void onFailure(HttpError error, int failCode, String msg, FocusData response) {
                handleError(error, failCode, msg, response);
            }

            @Override
            public void onResponse(FocusData response) {
                handleData(response);
            }

            public void handleAsync(FocusData response){

            }

            // A null response is reported as a failed head result with no more pages. Otherwise
            // the cursor is saved before the callback, so a load-more started from the callback
            // already uses the new offset.
            public void handleData(FocusData response){
                if (response == null) {
                    callback.onHeadResult(null, false, false);
                    return;
                }
                offset = response.offset;
                callback.onHeadResult(response, true, response.more);
            }

            // Every failure is reported the same way as a null response. The offset from an
            // earlier response is kept, so the next load-more asks for the same page again.
            public void handleError(HttpError error, int failCode, String msg, FocusData response){
                callback.onHeadResult(null, false, false);
            }
        });
        HttpClient.addRequest(request);
    }

    @Override
    public void requestLoadMore(RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
        ModelAdapterRequest<FocusData> request = buildRequest( offset, tagName, PAGE_SIZE, parser);
        request.setListener(new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {
                handleAsync(response);
            }

            @Override
            public void onFailure(HttpError error, int failCode, String msg, FocusData response) {
                handleError(error, failCode, msg, response);
            }

            @Override
            public void onResponse(FocusData response) {
                handleData(response);
            }

            public void handleAsync(FocusData response){

            }

            // Same handling as a refresh, except that results go to onFootResult, which the
            // adapter appends through onFootData.
            public void handleData(FocusData response){
                if (response == null) {
                    callback.onFootResult(null, false, false);
                    return;
                }
                offset = response.offset;
                callback.onFootResult(response, true, response.more);
            }

            public void handleError(HttpError error, int failCode, String msg, FocusData response){
                callback.onFootResult(null, false, false);
            }
        });
        HttpClient.addRequest(request);
    }

    /**
     * The channelName argument is sent as the name parameter and the offset is added even when
     * null. The shared parser turns each response into a FocusData.
     */
    public ModelAdapterRequest<FocusData> buildRequest(String offset , String channelName, int pageSize, IParser<FocusData> parser) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(HttpConstant.FEED.EXPLORE_HOT_NEW_FEEDS);
        request.addParam("offset", offset);
        request.addParam("name", channelName);
        request.addParam("num", String.valueOf(pageSize));
        request.setParser(parser);
        return request;
    }

}
