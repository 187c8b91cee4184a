/*
 * Loads the PK award list page by page for a refreshable list, keeping the server's paging cursor
 * in a shared field. A refresh resets the cursor to "0" before requesting; a load-more sends
 * whatever cursor the last response left. Each response stores its offset, and an offset of "-1"
 * marks the last page. Results go to the wrapper's head callback for refreshes and its foot
 * callback for load-more.
 */
package com.prinono.zego.lianmaipk.loader;

import android.text.TextUtils;

import com.bralefen.link.LinkNetUtils;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.prinono.zego.lianmaipk.bean.PKAwardBean;

public class PKAwardDataLoader implements RecyclerListViewWrapper.RefreshListener<PKAwardBean, PKAwardBean> {
    /**
     * Paging cursor sent with every request; starts at "0", is overwritten from each successful
     * response, and holds "-1" once the server reports no further pages.
     */
    protected String offset = "0";

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<PKAwardBean, PKAwardBean> callback, boolean coldStart) {
        ModelRequestListener l = new ModelRequestListener<PKAwardBean>() {
            @Override
            public void onResponse(PKAwardBean modelRequest) {
                if (callback != null && modelRequest != null) {
                    PKAwardDataLoader.this.offset = String.valueOf(modelRequest.offset);
                    boolean hasMoreData = !TextUtils.equals("-1", PKAwardDataLoader.this.offset);
                    // Also clears hasMoreData when the first page has no items. With offset "20"
                    // and an empty list, hasMoreData goes from true to false. If the list is null,
                    // the left operand is already true, so size() is never called.
                    if (!(hasMoreData && modelRequest.award_list != null) || modelRequest.award_list.size() == 0) {
                        hasMoreData = false;
                    }
                    callback.onHeadResult(modelRequest,true,hasMoreData);

                } else {
                    // Reached when the response is null as well as when the callback is null.
                    callback.onHeadResult(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PKAwardBean errObject) {
                if (callback != null) {
                    // A failed refresh reports no more data, so the list gets no load-more offer
                    // from this result.
                    callback.onHeadResult(errObject, false, false);
                }
            }

            @Override
            public void onAsyncResponse(PKAwardBean response) {

            }
        };
        // The cursor must be reset before requestAwards reads it; otherwise a refresh would fetch
        // the page after the last one loaded.
        offset = "0";
        requestAwards(l);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<PKAwardBean, PKAwardBean> callback) {
        requestAwards(new ModelRequestListener<PKAwardBean>(){

            @Override
            public void onAsyncResponse(PKAwardBean response) {
            }

            @Override
            public void onResponse(PKAwardBean modelRequest) {
                if (callback != null && modelRequest != null) {
                    PKAwardDataLoader.this.offset = String.valueOf(modelRequest.offset);
                    // Unlike the refresh path, an empty page is not checked here; only an offset
                    // of "-1" ends paging.
                    boolean hasMoreData = !TextUtils.equals("-1", PKAwardDataLoader.this.offset);
                    callback.onFootResult(modelRequest, true, hasMoreData);
                } else {
                    callback.onFootResult(null, false, false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PKAwardBean errObject) {
                if (callback != null) {
                    // Passes true for more data, unlike the refresh failure path, which passes
                    // false.
                    callback.onFootResult(errObject, false, true);
                }
            }
        });
    }

    /**
     * Protected, so a subclass can send the request elsewhere; it reads the shared offset at call
     * time.
     */
    protected void requestAwards(ModelRequestListener l){
        LinkNetUtils.getAwardList(l, offset);
    }
}
