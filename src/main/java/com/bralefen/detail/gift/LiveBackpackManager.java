package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * The user's backpack (items) for a room's platform, as the item list request returns it.
 */
public class LiveBackpackManager {

    public interface BackpackDataFetchCallBack {
        void onSuccess(BackpackData data, int code);

        void onFailure(int code);
    }

    public static void fetchBackpackData(int platform, final BackpackDataFetchCallBack callBack) {
        ModelRequest<BackpackData> request = new ModelRequest<BackpackData>(HttpConstant.WALLET.itemListUrl,
                new ModelRequestListener<BackpackData>() {
                    @Override
                    public void onResponse(BackpackData response) {
                        if (callBack != null) {
                            callBack.onSuccess(response, response == null ? 0 : response.errno);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BackpackData response) {
                        if (callBack != null) {
                            callBack.onFailure(errno);
                        }
                    }
                });
        request.addGetParameter("platform", String.valueOf(platform));
        HttpClient.enqueue(request);
    }
}
