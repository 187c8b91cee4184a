/*
 * Issues network requests for feed info, wallet pocket, live room configuration and a tag lookup,
 * and routes each result to the listener registered for that kind. Each request method builds a
 * query map, lets HttpUtils.buildUrl form the URL and queues the request with HttpClient.
 * Callbacks read their listener field when the reply arrives, so a listener set or cleared after
 * the request still takes effect. The feed, pocket and room-config tasks are kept so
 * cancelRequests can stop them, and release clears all listeners and then cancels.
 */
package com.bralefen.detail.refactor;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.RequestTakeTag;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据拉取 管理器
 */

public class DataSupport {

    /**
     * onFeedStarted fires synchronously inside requestFeed, before the request is queued; isFirst
     * carries requestFeed's isPrivate argument.
     */
    public interface OnGetFeedInfoListener {

        void onFeedStarted();

        void onFeedFailed(int errno, String error, boolean isFirst);

        void onFeedLoaded(BaseFocusFeed feed, String relateId, boolean isFirst);
    }

    /**
     * Pocket results carry the userId the request was made for, so a caller can match them to that
     * user.
     */
    public interface OnGetPocketListener {

        void onPocketLoaded(String uid, JSONObject jsonObject);

        void onPocketFailed(int errno, String error, String uid);
    }

    public interface OnLiveRoomConfigListener {

        void onRoomConfigLoaded(LiveRoomConfigBean liveRoomConfigBean);

        void onRoomConfigFailed();
    }

    /**
     * onTakeTagLoaded reports back the uid that was passed to requestTakeTag.
     */
    public interface OnTakeTagListener {

        void onTakeTagLoaded(String fuid, RequestTakeTag requestTakeTag);

        void onTakeTagFailed();
    }

    private DataSupport.OnGetFeedInfoListener feedInfoListener;
    private DataSupport.OnGetPocketListener pocketListener;
    private DataSupport.OnLiveRoomConfigListener roomConfigListener;
    private DataSupport.OnTakeTagListener takeTagListener;

    /**
     * Handles of the last queued feed, pocket and room-config requests; the take-tag request is
     * not stored.
     */
    private HttpTask feedTask, pocketTask, roomConfigTask;

    public void requestFeed(final String relateId, final boolean isPrivate) {
        // An empty relateId returns before onFeedStarted, so the caller gets no callback at all.
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        // A new feed request cancels the previous one, so only the latest relateId's result is
        // expected.
        if (feedTask != null) {
            feedTask.cancel();
        }
        if (feedInfoListener != null) {
            feedInfoListener.onFeedStarted();
        }
        ModelRequestListener listener = new ModelRequestListener<BaseFocusFeed>() {

            @Override
            public void onResponse(BaseFocusFeed response) {
                // A null feed ends silently, with neither onFeedLoaded nor onFeedFailed called.
                if (response == null) {
                    return;
                }
                if (feedInfoListener != null) {
                    feedInfoListener.onFeedLoaded(response, relateId, isPrivate);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed response) {
                if (feedInfoListener != null) {
                    feedInfoListener.onFeedFailed(errno, msg, isPrivate);
                }
            }

            @Override
            public void onAsyncResponse(BaseFocusFeed response) {
            }
        };
        Map<String, String> query = new HashMap<String, String>();
        query.put("relateid", relateId);
        query.put("privacy", "Y");
        String url = HttpUtils.buildUrl(HttpConstant.FEED.feedInfoUrl, query);

        // FocusFeedParser is given to the request to build the BaseFocusFeed.
        feedTask = HttpClient.addRequest(new ModelAdapterRequest(url, listener, new BaseFocusFeed.FocusFeedParser()));
    }

    /**
     * There is no empty check on userId here, and an earlier pocket request is not cancelled;
     * pocketTask just points at the newest one.
     */
    public void requestPocket(final String userId) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only a reply with a non-null "data" object reaches onPocketLoaded, and only that
                // inner object is passed on; otherwise no callback fires.
                if (jsonObject != null && jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null && pocketListener != null) {
                        pocketListener.onPocketLoaded(userId, data);
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, JSONObject jsonObject) {
                if (pocketListener != null) {
                    pocketListener.onPocketFailed(errno, msg, userId);
                }
            }
        };

        Map<String, String> query = new HashMap<String, String>();
        query.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.pocketMyPocketUrl, query);
        // Sent as a POST carrying userid and the current user's level as guest_level.
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addPostParameter("userid", (Object) userId);
        request.addPostParameter("guest_level", Integer.valueOf(UserUtils.getLevel()));
        pocketTask = HttpClient.addRequest(request);
    }

    public void setFeedInfoListener(OnGetFeedInfoListener feedInfoListener) {
        this.feedInfoListener = feedInfoListener;
    }

    public void setPocketListener(OnGetPocketListener pocketListener) {
        this.pocketListener = pocketListener;
    }

    public void requestLiveRoomConfig(final String relateId, final String authorId) {
        // Both ids must be non-empty; otherwise nothing is sent and no callback fires.
        if (!TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(relateId)) {
            ModelRequestListener listener = new ModelRequestListener<LiveRoomConfigBean>() {

                @Override
                public void onResponse(LiveRoomConfigBean response) {
                    // The response is passed on even when null, so onRoomConfigLoaded must cope
                    // with a null bean.
                    if (roomConfigListener != null) {
                        roomConfigListener.onRoomConfigLoaded(response);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, LiveRoomConfigBean response) {
                    if (roomConfigListener != null) {
                        roomConfigListener.onRoomConfigFailed();
                    }
                }

                @Override
                public void onAsyncResponse(LiveRoomConfigBean response) {
                }
            };
            Map<String, String> query = new HashMap<String, String>();
            query.put("author", authorId);
            query.put("relateid", relateId);

            String url = HttpUtils.buildUrl(HttpConstant.ACTIVITY.LIVE_ROOM_CONFIG, query);
            roomConfigTask = HttpClient.addRequest(new ModelRequest(0, url, listener));
        }
    }

    public void setRoomConfigListener(OnLiveRoomConfigListener roomConfigListener) {
        this.roomConfigListener = roomConfigListener;
    }

    public void requestTakeTag(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<RequestTakeTag>() {

            @Override
            public void onResponse(RequestTakeTag response) {
                // A null response fires no callback.
                if (response == null) {
                    return;
                }
                if (takeTagListener != null) {
                    takeTagListener.onTakeTagLoaded(uid, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, RequestTakeTag response) {
                if (takeTagListener != null) {
                    takeTagListener.onTakeTagFailed();
                }
            }

            @Override
            public void onAsyncResponse(RequestTakeTag response) {
            }
        };

        Map<String, String> query = new HashMap<String, String>();
        query.put("uid", uid);
        String url = HttpUtils.buildUrl(HttpConstant.ACTIVITY.TAKE_TAG, query);

        // The returned task is not kept, so cancelRequests cannot stop it; after release the reply
        // is dropped only because takeTagListener is null.
        HttpClient.addRequest(new ModelRequest(0, url, listener));
    }

    public void setTakeTagListener(OnTakeTagListener takeTagListener) {
        this.takeTagListener = takeTagListener;
    }

    /**
     * Refreshes the user data when NobilityManager holds a config for the current user id.
     */
    public void checkNobility() {
        if (NobilityManager.getInstance().getNobilityConfig(UserUtils.getUserId()) != null)
            UserHttpManager.refreshUserData();
    }

    /**
     * Tasks are cancelled but their fields are kept, so a second call cancels the same tasks
     * again.
     */
    public void cancelRequests() {
        if (feedTask != null) {
            feedTask.cancel();
        }
        if (pocketTask != null) {
            pocketTask.cancel();
        }
        if (roomConfigTask != null) {
            roomConfigTask.cancel();
        }
    }

    public void release() {
        // Listeners are cleared first, so any reply still delivered finds no listener to call.
        feedInfoListener = null;
        pocketListener = null;
        roomConfigListener = null;
        takeTagListener = null;
        cancelRequests();
    }
}
