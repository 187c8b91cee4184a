/*
 * Sends the PengPeng list, like and notify requests through HttpClient and keeps the paging cursor
 * for the list. refreshList clears the offset to fetch the first page, and each successful list
 * response stores the server's offset and more flag, which the next loadMore sends. Failures and
 * null lists leave the cursor unchanged, so a later loadMore repeats the same page. Callbacks may
 * be null, and each use is checked.
 */
package com.bralefen.main.pengpeng;

import android.text.TextUtils;

import com.bralefen.main.pengpeng.bean.LikeBean;
import com.bralefen.main.pengpeng.bean.PengpengList;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;

public class PengpengRequestManager {

    public interface PengpengListCallback {
        void onListLoaded(PengpengList list);
        void onListError();
    }

    public interface PengpengLikeCallback {
        void onLikeSuccess(LikeBean like);
        void onLikeError(int errno);
    }

    /**
     * Starts true so the first loadMore makes a request; after that it mirrors the more flag of
     * the last successful list.
     */
    private boolean hasMore = true;
    private String offset = null;


    /**
     * Does not reset hasMore; the flag is replaced when this first page arrives.
     */
    public void refreshList(int gender, PengpengListCallback callback) {
        offset = null;
        requestList("" + gender, offset, callback);
    }

    public void loadMore(int gender, PengpengListCallback callback) {
        // When there are no more pages, onListLoaded is called with null and no request is sent,
        // so callers must treat a null list as the end of the list, not as an error.
        if (!hasMore) {
            if (callback != null) {
                callback.onListLoaded(null);
            }
            return;
        }
        requestList("" + gender, offset, callback);
    }

    private void requestList(String gender, String offset, final PengpengListCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gender", gender);
        // A null or empty offset is left out, as refreshList does for the first page; gender is
        // sent as text, so 1 becomes "1".
        if (!TextUtils.isEmpty(offset)) {
            map.put("offset", offset);
        }
        ModelRequest<PengpengList> request = new ModelRequest<>(HttpConstant.PengPeng.LIST, new ModelRequestListener<PengpengList>() {
            @Override
            public void onAsyncResponse(PengpengList pengpengList) {

            }

            @Override
            public void onResponse(PengpengList pengpengList) {
                if (pengpengList == null) {
                    if (callback != null) {
                        callback.onListError();
                    }
                    return;
                }
                // The cursor is stored before the callback runs, so a loadMore made from
                // onListLoaded uses the new offset.
                hasMore = pengpengList.more;
                PengpengRequestManager.this.offset = pengpengList.offset;
                if (callback != null) {
                    callback.onListLoaded(pengpengList);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PengpengList pengpengList) {
                if (callback != null) {
                    callback.onListError();
                }
            }
        });
        request.addParams(map);
        HttpClient.addRequest(request);
    }

    public void requestLike(final String uid, int gender, final PengpengLikeCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("gender", "" + gender);
        ModelRequest<LikeBean> request = new ModelRequest<>(HttpConstant.PengPeng.LIKE, new ModelRequestListener<LikeBean>() {
            @Override
            public void onAsyncResponse(LikeBean like) {
            }

            @Override
            public void onResponse(LikeBean like) {
                // The like body is passed on as received, even when it is null.
                if (callback != null) {
                    callback.onLikeSuccess(like);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LikeBean like) {
                if (callback != null) {
                    callback.onLikeError(errno);
                }
            }
        });
        request.addParams(map);
        HttpClient.addRequest(request);
    }

    /**
     * The notify request ignores both its response and any failure.
     */
    public void notifyPengpengUser(final String uid, int gender) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("gender", "" + gender);
        ModelRequest<PengpengList> request = new ModelRequest<>(HttpConstant.PengPeng.NOTIFY, new ModelRequestListener<PengpengList>() {
            @Override
            public void onAsyncResponse(PengpengList pengpengList) {
            }

            @Override
            public void onResponse(PengpengList like) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PengpengList like) {
            }
        });
        request.addParams(map);
        HttpClient.addRequest(request);
    }

}
