/*
 * Feeds the follows tab of a profile as a RecyclerListViewWrapper refresh listener. A refresh
 * fetches a short followed-users list and the first feed page in parallel, then merges them into a
 * FollowsBean head. Load-more fetches only further feed pages. The offset field is shared:
 * requestRefresh clears it, each feed response stores the server's next offset, and
 * requestLoadMore sends it, so load-more depends on a prior refresh. The force flag from the last
 * refresh is also reused for later load-more requests.
 */
package com.bralefen.profile.loader;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.FollowsBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

public class FollowsDataLoader implements RecyclerListViewWrapper.RefreshListener<FollowsBean,FocusData> {

    /**
     * Target user for both requests; setUid changes it for the next request without clearing
     * offset.
     */
    private String uid;
    private AuchorBean author;
    private String offset;

    /**
     * Feed page size; the followed-users request ignores it and always asks for 12 entries from
     * offset 0.
     */
    public static final int PAGE_SIZE=20;

    public void setAuthor(AuchorBean author){
        this.author=author;
    }

    public FollowsDataLoader(String uid){
        this.uid=uid;
    }

    public void setUid(String uid){
        this.uid=uid;
    }

    private boolean isRefresh;
    /**
     * Sent as except_his on every feed request and never changed in this class.
     */
    private String exceptHistory="Y";

    private ModelAdapterRequest buildFollowsRequest(){
        HashMap<String,String> params=new HashMap<>();
        params.put("offset",String.valueOf(0));
        params.put("num","12");
        params.put("uid",uid);
        params.put("simple","1");
        ModelAdapterRequest request=new ModelAdapterRequest<FollowInfo>(1, HttpConstant.Login.userFollowingsUrl);
        request.setParser(new FollowInfo.FollowInfoParser());
        request.setParams(params);
        request.setForceRefresh(isRefresh);
        return request;
    }

    private ModelAdapterRequest buildFocusRequest(){
        HashMap<String,String> params=new HashMap<>();
        // With no stored offset the parameter is omitted, so the server returns the first page.
        if(!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("uid", String.valueOf(uid));
        params.put("num",String.valueOf(PAGE_SIZE));
        params.put("privacy", "Y");
        params.put("except_his",exceptHistory);

        ModelAdapterRequest request=new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.FOCUS_FEEDS);
        request.setParser(new FocusData.FocusDataParser());
        request.setParams(params);
        request.setForceRefresh(isRefresh);
        return request;

    }

    @Override
    public void requestRefresh(final RecyclerListViewWrapper.RefreshCallback<FollowsBean,FocusData> callback, boolean force) {
        // Offset is cleared before buildFocusRequest runs, so a refresh always asks for the first
        // feed page.
        offset=null;
        isRefresh=force;
        ModelAdapterRequest[] requests=new ModelAdapterRequest[2];
        requests[0]=buildFollowsRequest();
        requests[1]=buildFocusRequest();
        // The type order must match the request order, because results are read back by position:
        // index 0 as FollowInfo and index 1 as FocusData.
        Class[] types = new Class[] {FollowInfo.class, FocusData.class};
        final ConcurrentDataLoader loader = new ConcurrentDataLoader();
        loader.loadWithAdapter(requests, types, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onAllLoaded(Object[] response) {
                if (callback == null) {
                    return;
                }
                // The load counts as a success when at least one request returned data. Each slot
                // is checked with instanceof, so a failed part becomes null instead of breaking
                // the cast.
                if (response != null && !ConcurrentDataLoader.isAllNull(response)) {
                    FollowInfo followInfo = (response.length > 0 && response[0] instanceof FollowInfo) ? (FollowInfo) response[0] : null;
                    FocusData focusData = (response.length > 1 && response[1] instanceof FocusData) ? (FocusData) response[1] : null;
                    if(focusData!=null){
                        offset=focusData.offset;
                    }
                    if(callback!=null){
                        FollowsBean followsData=new FollowsBean(followInfo,focusData);
                        // A head is delivered only when isUsersAvailable() holds, and more pages
                        // are assumed whenever the first feed page is non-empty (20 items gives
                        // true, 0 gives false). Otherwise a null head is reported as a success
                        // with no more pages.
                        if(followsData.isUsersAvailable()){
                            boolean hasMore=false;
                            if(focusData!=null&&focusData.feeds!=null&&focusData.feeds.size()>0){
                                hasMore=true;
                            }
                            callback.onHeadResult(followsData,true,hasMore);
                        }else {
                            callback.onHeadResult(null,true,false);
                        }
                    }
                } else {
                    // When every part failed, any error toast is shown first. The head result then
                    // carries the network state as its second argument, so offline and server
                    // failures can be told apart.
                    if (loader != null) {
                        handleLoadError(loader);
                    }
                    if (callback != null) {
                        boolean networkAvaliable = HttpUtils.isNetworkAvailable(BaseApplication.getContext());
                        callback.onHeadResult(null, networkAvaliable, false);
                    }
                }
            }
        });
    }

    /**
     * Only the failure of request 0 (followings) is inspected. A toast appears only for errno 1103
     * or 1105, with 1105 replacing the message with the banned text; other errors stay silent.
     */
    private void handleLoadError(ConcurrentDataLoader loader) {
        ConcurrentFailedResult failedResult = loader.getFailure(0);
        if (failedResult != null) {
            String message = UserNetHelper.getErrorMessage(failedResult.errno, failedResult.message);
            if (failedResult.errno == 1103 || failedResult.errno == 1105) {
                if (failedResult.errno == 1105) {
                    message = StringUtils.getString(R.string.user_has_been_banned);
                }
                ToastUtils.showToast(BaseApplication.getContext(), message);
            }
        }
    }

    @Override
    public void requestLoadMore(final RecyclerListViewWrapper.RefreshCallback<FollowsBean, FocusData> callback) {
        // A failure reports an empty footer with success false. A response reports more pages when
        // it has at least one feed, then stores its offset for the next call; a null response ends
        // paging as a success.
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
                    if (result.feeds != null && result.feeds.size() > 0){
                        hasMore=true;
                    }
                    callback.onFootResult(result, true,hasMore);
                    offset = result.offset;
                }else {
                    callback.onFootResult(null,true,false);
                }
            }
        };
        // Same parameters as buildFocusRequest, so each page continues the feed from the stored
        // offset.
        HashMap<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        params.put("uid", String.valueOf(uid));
        params.put("num",String.valueOf(PAGE_SIZE));
        params.put("privacy", "Y");
        params.put("except_his",exceptHistory);

        ModelAdapterRequest request=new ModelAdapterRequest<FocusData>(1, HttpConstant.FEED.FOCUS_FEEDS,listener);
        request.setParser(new FocusData.FocusDataParser());
        request.setParams(params);
        request.setForceRefresh(isRefresh);
        HttpClient.addRequest(request);
    }
}
