/*
 * Pages through past lotteries for the list wrapper by calling
 * LotteryNetManager.fetchPastLotteries with a string offset cursor. requestRefresh resets the
 * cursor to "0" and reports through onHeadResult. requestLoadMore reuses the cursor saved by the
 * last successful page and reports through onFootResult. On success the server's next offset is
 * stored, and the page list and its more flag are passed on. On failure the callback gets null,
 * false and false.
 */
package com.bralefen.focuslottery;

import com.bralefen.dateplay.bean.authororders.AuthorOrdersBean;
import com.bralefen.focuslottery.bean.PastLotteriesBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.List;

/**
 * 中奖记录
 */
public class LotteryPastWinnerDataLoader implements RecyclerListViewWrapper.RefreshListener<List<AuthorOrdersBean>, List<AuthorOrdersBean>> {
    private DataLoaderCallBack callBack;
    /**
     * The paging cursor is kept as a string. It is replaced only on success, so a load-more that
     * fails retries from the same place.
     */
    private String offset;

    public void setCallBack(DataLoaderCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback callback, boolean isPull) {
        // The cursor is reset before the request, so a refresh always asks for the first page.
        offset = "0";

        LotteryNetManager.fetchPastLotteries(offset, new ModelRequestListener<PastLotteriesBean>() {
            @Override
            public void onAsyncResponse(PastLotteriesBean targetData) {
                handleAsyncResult(targetData);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, PastLotteriesBean targetData) {
                handleFailure(error, errno, errmsg, targetData);
            }

            @Override
            public void onResponse(PastLotteriesBean targetData) {
                handleSuccess(targetData);
            }

            // Left empty, so results are handled only in onResponse.
            public void handleAsyncResult(PastLotteriesBean targetData) {

            }

            public void handleSuccess(PastLotteriesBean targetData) {
                // Concatenating with "" turns the server's next offset into the string the next
                // request sends.
                offset = targetData.offset + "";
                // Passes the first page as a successful head result, and lets the more flag decide
                // whether further paging is allowed.
                callback.onHeadResult(targetData.list, true, targetData.more);
            }

            public void handleFailure(HttpError error, int errno, String errmsg, PastLotteriesBean targetData) {
                // On failure the head result is reported as empty and unsuccessful, with no more
                // pages.
                callback.onHeadResult(null, false, false);
            }
        });


    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback callback) {
        // No reset here: the request continues from the offset left by the previous successful
        // page.
        LotteryNetManager.fetchPastLotteries(offset, new ModelRequestListener<PastLotteriesBean>() {
            @Override
            public void onAsyncResponse(PastLotteriesBean targetData) {
                handleAsyncResult(targetData);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, PastLotteriesBean targetData) {
                handleFailure(error, errno, errmsg, targetData);
            }

            @Override
            public void onResponse(PastLotteriesBean targetData) {
                handleSuccess(targetData);
            }

            public void handleAsyncResult(PastLotteriesBean targetData) {

            }

            public void handleSuccess(PastLotteriesBean targetData) {
                offset = targetData.offset + "";
                // Appends the page as a foot result, and the more flag again decides whether
                // paging continues.
                callback.onFootResult(targetData.list, true, targetData.more);
            }

            public void handleFailure(HttpError error, int errno, String errmsg, PastLotteriesBean targetData) {
                callback.onFootResult(null, false, false);
            }
        });
    }

    /**
     * A generic callback type that carries one result together with success and has-more flags.
     */
    public interface DataLoaderCallBack<H> {
        void onResult(H headData, boolean success, boolean hasMore);
    }
}
