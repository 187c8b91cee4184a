/*
 * Loads pages of fan-club ranking data for a RecyclerListViewWrapper list and uses a string offset
 * as the paging cursor. A refresh resets the offset to 0 and reports through onHeadResult.
 * Load-more reuses the offset saved from the last successful response and reports through
 * onFootResult. Both paths go through requestData, so a subclass changes the endpoint by
 * overriding that one method. setParams must run before any request, because the ids and rankType
 * are read when each request is sent.
 */
package com.bralefen.fansgroup.fanslistnew.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

/**
 * 粉丝团内排行，积分排行数据加载器
 */
public class FansScoreDataLoader implements RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> {

    /**
     * Paging cursor shared by refresh and load-more; refresh resets it and each successful
     * response overwrites it with result.offset.
     */
    protected String offset = "0";
    protected String authorId;
    protected String clubId;
    protected int rankType;

    public void setParams(String authorId, String clubId, int rankType) {
        this.authorId = authorId;
        this.clubId = clubId;
        this.rankType = rankType;
    }

    @Override
    public void requestRefresh(RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> callback, boolean auto) {
        // Results are handled in onResponse and onFailure; the async callback does nothing.
        ModelRequestListener refreshListener = new ModelRequestListener<RankClubDataBean>() {
            @Override
            public void onAsyncResponse(RankClubDataBean rankClubDataBean) {

            }

            @Override
            public void onFailure(HttpError error, int code, String errorMessage, RankClubDataBean data) {
                handleRefreshError(error, code, errorMessage, data);
            }

            @Override
            public void onResponse(RankClubDataBean rankClubDataBean) {
                handleRefreshResponse(rankClubDataBean);
            }

            private void handleRefreshError(HttpError error, int code, String errorMessage, RankClubDataBean data) {
                if (callback != null) {
                    // A failed refresh passes the error payload with the success and more flags
                    // both false.
                    callback.onHeadResult(data, false, false);
                }
            }

            private void handleRefreshResponse(RankClubDataBean result) {
                if (callback != null && result != null) {
                    // Stores the server cursor so the next load-more continues after this page,
                    // and forwards result.more as the more flag.
                    offset = String.valueOf(result.offset);
                    callback.onHeadResult(result, true, result.more);
                } else {
                    callback.onHeadResult(null, false, false);
                }
            }
        };
        // Reset before sending, so a refresh always requests the first page whatever offset an
        // earlier load-more left behind.
        offset = "0";
        requestData(refreshListener);
    }

    @Override
    public void requestLoadMore(RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> callback) {
        ModelRequestListener loadMoreListener = new ModelRequestListener<RankClubDataBean>() {

            @Override
            public void onAsyncResponse(RankClubDataBean rankClubDataBean) {

            }

            @Override
            public void onFailure(HttpError error, int code, String errorMessage, RankClubDataBean data) {
                handleLoadError(error, code, errorMessage, data);
            }

            @Override
            public void onResponse(RankClubDataBean rankClubDataBean) {
                handleLoadResponse(rankClubDataBean);
            }

            private void handleLoadResponse(RankClubDataBean result) {
                if (callback != null && result != null) {
                    offset = String.valueOf(result.offset);
                    callback.onFootResult(result, true, result.more);
                } else {
                    callback.onFootResult(null, false, false);
                }
            }

            private void handleLoadError(HttpError error, int code, String errorMessage, RankClubDataBean data) {
                if (callback != null) {
                    // Unlike a failed refresh, a failed load-more passes true as the last
                    // argument.
                    callback.onFootResult(data, false, true);
                }
            }


        };
        // Sends the current offset, which is the one saved by the latest successful response.
        requestData(loadMoreListener);
    }


    /**
     * Hook that subclasses override to change the endpoint; the current user id, ids, rankType and
     * offset are read at call time.
     */
    protected void requestData(ModelRequestListener listener) {
        FansGroupManagerV2.requestClubMemberList(UserUtils.getUserId(), authorId, clubId, rankType, offset, listener);
    }

    protected String getType() {
        return "member";
    }

}
