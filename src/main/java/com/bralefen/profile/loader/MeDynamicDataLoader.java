/*
 * Pages through a user's own feed, reposts included, for RecyclerListViewWrapper. Refresh and
 * load-more send the same request to userFeedsUrl and differ mainly in how they read the result.
 * requestRefresh clears offset first, and each non-null response stores result.offset for the next
 * requestLoadMore. A null result is reported with the success flag false in both methods.
 */
package com.bralefen.profile.loader;

import android.text.TextUtils;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class MeDynamicDataLoader implements RecyclerListViewWrapper.RefreshListener<FocusData,FocusData> {


    /**
     * Sent as "num" through pageSize, which is fixed at this value.
     */
    public static final int PAGE_SIZE=40;
    private String uid;
    private String offset;

    private int pageSize=PAGE_SIZE;

    /**
     * Set by the last refresh and reused as the force-refresh flag for later load-more requests.
     */
    private boolean isRefresh=false;

    public MeDynamicDataLoader(String uid){
        this.uid=uid;
    }



    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<FocusData,FocusData> callback, boolean force) {
        // Because offset is nulled here, the offset check below never adds it during a refresh, so
        // page one is always requested.
        offset=null;
        isRefresh=force;
        ModelRequestListener listener=new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {

            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, FocusData callbackargs) {
                callback.onHeadResult(null,false,false);
            }

            @Override
            public void onResponse(FocusData result) {
                if(callback==null)
                    return;
                if(result!=null) {
                    boolean hasMore = false;
                    // The head reports more pages only for more than 6 feeds together with the
                    // server's more flag. For example, 7 feeds with more=true gives true; 6 feeds,
                    // or any count with more=false, gives false.
                    if (result.feeds != null && result.feeds.size() > 6 && result.more){
                        hasMore=true;
                    }
                    callback.onHeadResult(result, true,hasMore);
                    // Stores the next-page token that requestLoadMore sends.
                    offset = result.offset;
                }else {
                    callback.onHeadResult(null,false,false);
                }
            }
        };
        HashMap<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("repost","Y");
        params.put("uid",uid);
        params.put("num",String.valueOf(pageSize));
        params.put("privacy", "Y");

        ModelAdapterRequest request=new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.userFeedsUrl,listener);
        request.setForceRefresh(isRefresh);
        request.setParser(new FocusData.FocusDataParser());
        request.setParams(params);
        HttpClient.addRequest(request);
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData> callback) {
        ModelRequestListener listener=new ModelRequestListener<FocusData>() {
            @Override
            public void onAsyncResponse(FocusData response) {

            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, FocusData callbackargs) {
                if(callback!=null)
                    callback.onFootResult(null,false,false);
            }

            @Override
            public void onResponse(FocusData result) {
                if(callback==null)
                    return;
                if(result!=null) {
                    boolean hasMore = false;
                    // Load-more uses a lower bar than refresh: at least one feed plus the more
                    // flag.
                    if (result.feeds != null && result.feeds.size() > 0 && result.more){
                        hasMore=true;
                    }
                    callback.onFootResult(result, true,hasMore);
                    // Moves the offset forward only after a successful page, so a failed or null
                    // response leaves it in place for a retry.
                    offset = result.offset;
                }else {
                    callback.onFootResult(null,false,false);
                }
            }
        };
        HashMap<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("repost","Y");
        params.put("uid",uid);
        params.put("num",String.valueOf(pageSize));
        params.put("privacy", "Y");
        ModelAdapterRequest request=new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.userFeedsUrl,listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setParams(params);
        request.setForceRefresh(isRefresh);
        HttpClient.addRequest(request);
    }
}
