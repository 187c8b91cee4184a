/*
 * Loads pages of ranked fan data for the list wrapper. A refresh starts again from offset "0" and
 * reports through onHeadResult, while load-more continues from the last response's offset and
 * reports through onFootResult. Both paths build a listener and then call request, which
 * subclasses override to call a different endpoint with the same current user id, period and
 * offset. The offset field is the state carried between the two paths and from one call to the
 * next.
 */
package com.bralefen.fansgroup.grouplist.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

public class FansGroupScoreDataLoader implements RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> {
    protected String authorId;  // 作者ID
    protected String clubId;    // 粉丝团ID
    protected int rankPeriod;   // 榜单周期
    /**
     * Paging cursor sent with each request; every successful response replaces it with that
     * response's offset.
     */
    protected String offset = "0";

    /**
     * Must be called before the first request, because request reads rankPeriod; a period never
     * set stays 0.
     */
    public void setParams(String authorId, String clubId, int rankPeriod) {
        this.authorId = authorId;
        this.clubId = clubId;
        this.rankPeriod = rankPeriod;
    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> callback, boolean isFullRefresh) {
        ModelRequestListener l = new ModelRequestListener<RankClubDataBean>() {

            @Override
            public void onResponse(RankClubDataBean model) {
                handleResponse(model);
            }

            void handleResponse(RankClubDataBean model) {
                if (callback != null && model != null) {
                    // Stored so that the next requestLoadMore continues from where this page
                    // ended.
                    offset = String.valueOf(model.offset);

                    boolean isMore = model.more;
                    // A page that claims more but holds no rows, for example more=true with a null
                    // or empty rank list, is reported with isMore false.
                    if (isMore && (model.rank == null || model.rank.size() == 0)) {
                        isMore = false;
                    }
                    callback.onHeadResult(model, true, isMore);
                } else {
                    callback.onHeadResult(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, RankClubDataBean model) {
                handleFailure(error, errno, errmsg, model);
            }

            void handleFailure(HttpError error, int errno, String errmsg, RankClubDataBean model) {
                // A failed refresh passes on whatever model came with the failure and reports both
                // success and more as false.
                if (callback != null) {
                    callback.onHeadResult(model, false, false);
                }
            }

            @Override
            public void onAsyncResponse(RankClubDataBean model) {
                handleAsyncResponse(model);
            }

            void handleAsyncResponse(RankClubDataBean model) {

            }
        };
        // Reset after the listener is built but before request, so a refresh always asks for the
        // first page even after load-more has moved the cursor forward.
        offset = "0";
        request(l);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> callback) {

        ModelRequestListener l = new ModelRequestListener<RankClubDataBean>() {
            @Override
            public void onResponse(RankClubDataBean model) {
                handleResponse(model);
            }

            void handleResponse(RankClubDataBean model) {
                if (callback != null && model != null) {
                    offset = String.valueOf(model.offset);
                    // Unlike refresh, the server's more flag is passed through unchanged, even
                    // when the rank list is empty.
                    callback.onFootResult(model, true, model.more);
                } else {
                    callback.onFootResult(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, RankClubDataBean model) {
                handleFailure(error, errno, errmsg, model);
            }

            void handleFailure(HttpError error, int errno, String errmsg, RankClubDataBean model) {
                if (callback != null) {
                    // A failed load-more still reports more as true, where a failed refresh
                    // reports false.
                    callback.onFootResult(model, false, true);
                }
            }

            @Override
            public void onAsyncResponse(RankClubDataBean model) {
                handleAsyncResponse(model);
            }

            void handleAsyncResponse(RankClubDataBean model) {
            }
        };
        // No reset here: the request uses the cursor left by the last successful response.
        request(l);
    }

    /**
     * Each subclass overrides this to call its own endpoint; every version sends the current
     * user's id, not authorId.
     */
    protected void request(ModelRequestListener listener) {
        FansGroupManagerV2.requestUserFans(UserUtils.getUserId(), rankPeriod, offset, listener);
    }

    protected String getType() {
        return "score";
    }
}
