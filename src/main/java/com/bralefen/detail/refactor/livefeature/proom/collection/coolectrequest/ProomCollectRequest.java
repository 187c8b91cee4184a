/*
 * Builds and sends the POST requests for the room collection feature: adding or removing one room
 * by its prid, and listing the user's collected rooms in pages of 20 starting at an offset. The
 * add and remove calls first check connectivity; when offline they show a toast and return without
 * sending, so the listener is never called. loadCollectList sends its request at once.
 * createRequest only builds an adapter request with a parser and no listener, and leaves sending
 * to the caller.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.util.NetworkUtils;

public class ProomCollectRequest {

    /**
     * 收藏
     */
    public static void collectProom(String prid, ModelRequestListener callback) {
        // When offline this returns before any request exists, so callback receives neither a
        // response nor a failure.
        if (!NetworkUtils.b(BaseApplication.getContext())) {
            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.tr);
            return;
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.collectAddUrl, callback);
        request.addPostParameter("prid", prid);
        HttpClient.enqueue(request);
    }

    /**
     * 取消收藏
     */
    public static void cancelCollectProom(String prid, ModelRequestListener callback) {
        // Same offline guard as collectProom: toast, return, and callback is never invoked.
        if (!NetworkUtils.b(BaseApplication.getContext())) {
            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.tr);
            return;
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.collectDelUrl, callback);
        request.addPostParameter("prid", prid);
        HttpClient.enqueue(request);
    }


    /**
     * The offset is sent as its decimal string (offset 40 becomes "40"). There is no connectivity
     * check here, so offline failures come back through callback.
     */
    public static void loadCollectList(int offset, ModelRequestListener callback) {
        ModelRequest request = new ModelRequest(1, HttpConstant.Proom.collectMyUrl, callback);
        request.addPostParameter("offset", String.valueOf(offset));
        request.addPostParameter("size", "20");
        HttpClient.enqueue(request);
    }

    /**
     * A page of the user's collected rooms from offset, parsed by parser; the caller sets the
     * listener and sends it.
     */
    public static ModelAdapterRequest<FocusData> createRequest(IParser<FocusData> parser, String offset) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<FocusData>(1, HttpConstant.Proom.collectMyUrl, null, parser);
        // A null offset is sent as an empty parameter rather than being left out.
        request.addPostParameter("offset", offset == null ? "" : offset);
        request.addPostParameter("size", "20");
        return request;
    }

}
