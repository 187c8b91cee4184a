/*
 * Sends display records to the statistics endpoint as one POST whose data parameter holds the
 * batch's tjdot values joined by commas. Items that are null or have an empty tjdot are skipped,
 * and no request is made when nothing is left. The optional Callback receives the whole submitted
 * collection on success or on failure, from the response listener given to the request.
 */
package com.bralefen.main.statistic;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.CollectionUtils;
import com.lidroid.xutils.BaseBean;

import java.util.Collection;

public class DisplayStatisticUploader {

    public static final DisplayStatisticUploader INSTANCE = new DisplayStatisticUploader();

    public static DisplayStatisticUploader getInstance() {
        return INSTANCE;
    }

    public void upload(final Collection<DisplayStatisticManagerImpl.ReportItem> collection, final Callback callback) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }

        // Example: tjdot values "a", "b" and "" give "a,b," here, and the trailing comma is
        // removed below, leaving "a,b".
        StringBuilder sb = new StringBuilder();
        for (DisplayStatisticManagerImpl.ReportItem item : collection) {
            if (item != null && !TextUtils.isEmpty(item.tjdot)) {
                sb.append(item.tjdot).append(",");
            }
        }

        // Reached when every item is null or has an empty tjdot.
        if (sb.length() == 0 ) {
            return ;
        }

        // The length check above guarantees at least one value, so a trailing comma is there to
        // delete.
        sb.deleteCharAt(sb.length() -1);

        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object o) {
                onAsync((BaseBean) o);
            }

            @Override
            public void onResponse(Object o) {
                notifySuccess((BaseBean) o);
            }

            @Override
            public void onFailure(HttpError error, int i, String s, Object o) {
                notifyFailure(error, i, s, (BaseBean) o);
            }

            // Passes the full collection, including items that were skipped while building the
            // data string.
            public void notifySuccess(BaseBean response) {
                if (callback != null) {
                    callback.onUploadSuccess(collection);
                }
            }

            public void notifyFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                if (callback != null) {
                    callback.onUploadFailure(collection);
                }
            }

            public void onAsync(BaseBean response) {

            }

        };
        ModelRequest request = new ModelRequest(1, HttpConstant.DisplayStatistic.UPLOAD_URL, listener);
        request.addPostParameter("data", sb.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Both methods receive the same collection that was passed to upload, not only the items
     * actually sent.
     */
    public interface Callback {
        void onUploadSuccess(Collection<DisplayStatisticManagerImpl.ReportItem> collection);

        void onUploadFailure(Collection<DisplayStatisticManagerImpl.ReportItem> collection);
    }
}
