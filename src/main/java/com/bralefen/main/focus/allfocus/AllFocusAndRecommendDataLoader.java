/*
 * Supplies pages for the list's pull-to-refresh and load-more. Both methods build the same
 * explore-focus request with PAGE_SIZE and the shared `offset` cursor, queue it on HttpClient, and
 * report through the callback: head results for a refresh, foot results for load-more. Refresh
 * clears the cursor to fetch the first page. Each successful response stores the page's offset for
 * the next load-more. A null response or a failure reports (null, false, false).
 */
package com.bralefen.main.focus.allfocus;

import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.focus.ExploreFocusDataLoader;
import com.bralefen.main.focus.ExploreFocusDataLoader.ExploreFocusAndRecommend;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

public class AllFocusAndRecommendDataLoader implements RecyclerListViewWrapper.RefreshListener<ExploreFocusAndRecommend, ExploreFocusAndRecommend> {
    /**
     * One parser instance is reused by every request.
     */
    private IParser<ExploreFocusAndRecommend> parser;
    /**
     * A null offset asks for the first page.
     */
    private String offset;
    public static final int PAGE_SIZE = 30;

    public AllFocusAndRecommendDataLoader() {
        parser = new ExploreFocusDataLoader.ExploreFocusAndRecommendParser();
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusAndRecommend, ExploreFocusAndRecommend> callback, boolean isForce) {
        // Cleared before the request is built, so a refresh always starts from the first page.
        offset = null;
        ModelAdapterRequest<ExploreFocusAndRecommend> request = RequestUtils.getExploreFocusRequest(parser, PAGE_SIZE, offset);
        request.setListener(new ModelRequestListener<ExploreFocusAndRecommend>() {
            @Override
            public void onAsyncResponse(ExploreFocusAndRecommend exploreFocusAndRecommend) {

            }

            @Override
            public void onResponse(ExploreFocusAndRecommend result) {
                handleResult(result);
            }

            void handleResult(ExploreFocusAndRecommend result){
                // A null body is reported like a failure: no data, not successful, no more pages.
                if(result == null){
                    callback.onHeadResult(null, false, false);
                    return;
                }
                // Stored before the callback runs, so any load-more that the callback triggers
                // uses the new cursor.
                offset = result.getOffset();
                // The second argument marks success; the third tells whether another page exists.
                callback.onHeadResult(result, true, result.isMore());
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message, ExploreFocusAndRecommend result) {
                handleError(error, responseCode, message, result);
            }

            // The error details and any partial result are discarded.
            void handleError(HttpError error, int responseCode, String message, ExploreFocusAndRecommend result){
                callback.onHeadResult(null, false, false);
            }
        });
        // Only queues the request; the callback fires later from the listener.
        HttpClient.addRequest(request);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusAndRecommend, ExploreFocusAndRecommend> callback) {
        // Uses the cursor from the last successful response; before any success it is null and the
        // first page is fetched.
        ModelAdapterRequest<ExploreFocusAndRecommend> request = RequestUtils.getExploreFocusRequest(parser, PAGE_SIZE, offset);
        request.setListener(new ModelRequestListener<ExploreFocusAndRecommend>() {
            @Override
            public void onAsyncResponse(ExploreFocusAndRecommend exploreFocusAndRecommend) {

            }

            @Override
            public void onResponse(ExploreFocusAndRecommend result) {
                handleResult(result);
            }

            void handleResult(ExploreFocusAndRecommend result){
                if(result == null){
                    callback.onFootResult(null, false, false);
                    return;
                }
                // Advances the cursor only on a non-null page, so a failed load-more can be
                // retried from the same offset.
                offset = result.getOffset();
                callback.onFootResult(result, true, result.isMore());
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String message, ExploreFocusAndRecommend result) {
                handleError(error, responseCode, message, result);
            }

            void handleError(HttpError error, int responseCode, String message, ExploreFocusAndRecommend result){
                // Reports a failed foot load with no data and no more pages.
                callback.onFootResult(null, false, false);
            }
        });
        HttpClient.addRequest(request);
    }
}
