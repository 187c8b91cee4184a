/*
 * Fetches live-room settings and a tag flag from the server for an author id and a live id stored
 * beforehand through setAuthorId and setLiveId. Each request method builds a query from those ids,
 * queues a ModelRequest with an anonymous listener, and returns at once. The listener's onResponse
 * and onFailure forward to helper methods that report to a callback. The config result goes to the
 * shared field callBack, while the tag result goes to a callback passed in with each call.
 */
package com.prinono.zego;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.RequestTakeTag;

import java.util.HashMap;

public class LivingRoomRequestManager {


    /**
     * Receives the outcome of requestTakeTag: onTagResult gets the bean's result flag, and
     * onTagFailed is called from the failure path.
     */
    public interface RequestTakeTagCallBack{
        void onTagResult(boolean result);
        void onTagFailed();
    }

    //callback
    public interface RequestManagerCallBack{
        /**
         * Gets the bean parsed from a successful config response; onConfigFailed is called from
         * the failure path instead.
         */
        void onConfigLoaded(LiveRoomConfigBean liveRoomConfigBean);
        void onConfigFailed();
    }
    /**
     * Both ids start empty, so each request returns without sending anything, and without calling
     * any callback, until the ids it checks are set.
     */
    private String authorId = "";
    private String liveId = "";

    //CallBack
    RequestManagerCallBack callBack = null;


    /**
     * The listener reads this field when the response arrives, not when the request is queued, so
     * a callback replaced or cleared in between decides which callback is called, if any.
     */
    public void setCallBack(RequestManagerCallBack callback){
        this.callBack = callback;
    }




    public void setLiveId(String liveId){
        this.liveId = liveId;
        LivingLog.d("laofu", " ---live id--- " + liveId);

    }
    /**
     * Stores the author id, which is sent as author in config requests and as uid in tag requests.
     */
    public void setAuthorId(String liveId){
        this.authorId = liveId;

    }


    public void requestLiveRoomConfig(){
        if (TextUtils.isEmpty(authorId) || TextUtils.isEmpty(liveId)){
            return;
        }

        LivingLog.d("laofu", " liveid " + liveId);
        ModelRequestListener modelRequestListenerConfig = new ModelRequestListener<LiveRoomConfigBean>() {
            @Override
            public void onAsyncResponse(LiveRoomConfigBean liveRoomConfigBean) {
                // Asynchronous responses are handed to onAsyncConfig, whose body is empty, so the
                // config reaches callBack only through onResponse.
                onAsyncConfig(liveRoomConfigBean);
            }

            public void onAsyncConfig(LiveRoomConfigBean liveRoomConfigBean){

            }

            @Override
            public void onResponse(LiveRoomConfigBean response) {
                handleConfigSuccess(response);
            }

            public void handleConfigSuccess(LiveRoomConfigBean response) {
                if(callBack != null){
                    callBack.onConfigLoaded(response);
                }
            }

            public void handleConfigFailure(HttpError error, int errorNo, String errorMsg, LiveRoomConfigBean userSpace) {
                if(callBack != null){
                    callBack.onConfigFailed();

                }
            }

            public void onFailure(HttpError error, int errorNo, String errorMsg, LiveRoomConfigBean userSpace) {
                handleConfigFailure(error, errorNo, errorMsg, userSpace);


            }

        };

        // Query keys: author carries authorId and relateid carries liveId; both are passed to
        // buildUrl together with the LIVE_ROOM_CONFIG constant.
        HashMap params = new HashMap<String, String>();
        params.put("author", this.authorId);
        params.put("relateid", this.liveId);
        String urlGetConfig = HttpUtils.buildUrl(HttpConstant.ACTIVITY.LIVE_ROOM_CONFIG, params);
        HttpClient.addRequest(new ModelRequest(0, urlGetConfig, modelRequestListenerConfig));
    }


    /**
     * Needs only authorId. The given callback is captured by this call's listener, so overlapping
     * calls each report to their own callback, and a null callback still sends the request but
     * reports nothing.
     */
    public void requestTakeTag(RequestTakeTagCallBack callback){
        if (TextUtils.isEmpty(authorId)){
            return;
        }

        ModelRequestListener requestTakeTagCallback = new ModelRequestListener<RequestTakeTag>() {
            @Override
            public void onAsyncResponse(RequestTakeTag error) {
                onAsyncTag(error);
            }

            public void onAsyncTag(RequestTakeTag requestTakeTag){

            }


            @Override
            public void onResponse(RequestTakeTag requestTakeTag) {
                handleTagSuccess(requestTakeTag);
            }

            public void handleTagSuccess(RequestTakeTag requestTakeTag) {
                if(callback != null){
                    callback.onTagResult(requestTakeTag.result);
                }
            }

            public void handleTagFailure(HttpError error, int errorNo, String errorMsg, RequestTakeTag userSpace) {
                if (callback != null){
                    callback.onTagFailed();
                }
            }

            public void onFailure(HttpError error, int errorNo, String errorMsg, RequestTakeTag userSpace) {
                handleTagFailure(error, errorNo, errorMsg, userSpace);

            }

        };
        HashMap params = new HashMap<String, String>();
        // The same authorId is sent under the key uid here.
        params.put("uid", this.authorId);
        String urlGetConfig = HttpUtils.buildUrl(HttpConstant.ACTIVITY.TAKE_TAG, params);
        HttpClient.addRequest(new ModelRequest(0, urlGetConfig, requestTakeTagCallback));

    }




}
