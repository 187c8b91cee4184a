/*
 * Sends a statistics request each time something is shared, without waiting on the outcome.
 * reportShareClick fills a missing page with "unknown" and builds a ShareStatisticInfo through
 * fromShareInfo. It turns that record into parameters with toParameters and enqueues a
 * ModelRequest to the share statistics URL. The response is ignored and a failure is only logged,
 * so the caller gets no result. Before sending, convertShareFrom maps the numeric share source
 * onto the TYPE_ constants.
 */
package com.bralefen.share;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;

public class ShareStatisticHelper {
    public static String TAG = "ShareStatisticHelper";

    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_5 = 5;
    private final static int TYPE_6 = 6;
    public final static int TYPE_DEFAULT = TYPE_1;


    /**
     * Returns at once for a null info. An empty page is written back into the caller's object, so
     * the caller also sees "unknown" afterwards.
     */
    public static void reportShareClick(final ShareInfo info) {
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.page)) {
            info.page = "unknown";
        }
        // An empty page was just replaced, so the last test holds for any info that reaches here,
        // and every non-null info gets reported.
        if ("live_play_user".equals(info.page) || "replay".equals(info.page) || !TextUtils.isEmpty(info.page)) {
            try {
                ShareStatisticInfo statisticInfo = ShareStatisticInfo.fromShareInfo(info);
                if (statisticInfo != null) {
                    LivingLog.e("share-hj", "onShareClick: " + statisticInfo.toString());
                    // Only onFailure does anything: it logs errno, reason and the original info.
                    // The success and async callbacks are empty.
                    ModelRequestListener listener = new ModelRequestListener() {
                        @Override
                        public void onAsyncResponse(Object o) {
                            BaseBean result = (BaseBean) o;
                            onShareAsync(result);
                        }

                        @Override
                        public void onFailure(HttpError e, int errno, String reason, Object object) {
                            BaseBean result = (BaseBean) object;
                            onShareFailed(e, errno, reason, result);
                        }

                        @Override
                        public void onResponse(Object o) {
                            BaseBean result = (BaseBean) o;
                            onShareSucceeded(result);
                        }

                        public void onShareSucceeded(BaseBean result) {

                        }

                        public void onShareFailed(HttpError e, int errno, String reason, BaseBean result) {
                            HLog.log(TAG, "[share] failed error:" + errno + ", msg:" + reason + ", info:" + info);
                        }

                        public void onShareAsync(BaseBean result) {

                        }
                    };
                    ModelRequest request = new ModelRequest(HttpConstant.SHARE.statisticsShareUrl, listener);
                    request.setParams(statisticInfo.toParameters());
                    HttpClient.enqueue(request);
                    HLog.log(TAG, "[share] start info:" + info);
                }
            } catch (Exception e) {
                // Any exception from building or enqueueing the request is logged and swallowed
                // here rather than passed to the caller.
                LivingLog.e("share-hj", "onShareClick: failure " + e.getMessage());
            }
        }
    }

    /**
     * Flat record of the fields sent to the statistics endpoint. A non-positive type or a null
     * string means that key is left out.
     */
    public static class ShareStatisticInfo {
        public int type;
        public String relateId;
        public String author;
        public String uid;
        public String to;
        public String page;//分享页面
        public String tsId;

        /**
         * Log text only; tsId is not part of it.
         */
        @Override
        public String toString() {
            return "ShareStatisticInfo{" +
                    "type=" + type +
                    ", relateid='" + relateId + '\'' +
                    ", author='" + author + '\'' +
                    ", uid='" + uid + '\'' +
                    ", to='" + to + '\'' +
                    ", page='" + page + '\'' +
                    '}';
        }

        /**
         * Builds the request parameters. It drops type when it is not positive and drops any null
         * string field, but an empty string is still sent. tsid is the one key that is always
         * present: it is "0" when tsId is null or empty. For example, type -1, relateId "42" and
         * tsId null give relateid=42 and tsid=0, plus any non-null author, uid, to and page.
         */
        public HashMap<String, String> toParameters() {
            HashMap<String, String> parameters = new HashMap<>();
            if (type > 0) {
                parameters.put("type", String.valueOf(type));
            }
            if (relateId != null) {
                parameters.put("relateid", relateId);
            }
            if (author != null) {
                parameters.put("author", author);
            }
            if (uid != null) {
                parameters.put("uid", uid);
            }
            if (to != null) {
                parameters.put("to", to);
            }
            if (page != null) {
                parameters.put("page", page);
            }
            if (!TextUtils.isEmpty(tsId)) {
                parameters.put("tsid", tsId);
            } else {
                parameters.put("tsid", "0");
            }
            return parameters;
        }

        /**
         * Copies the share fields and the current user's uid. An exception inside, such as from a
         * null shareInfo or a null channel, is logged and becomes a null return, which
         * reportShareClick treats as nothing to send.
         */
        public static ShareStatisticInfo fromShareInfo(ShareInfo shareInfo) {
            ShareStatisticInfo info = new ShareStatisticInfo();
            try {
                info.type = convertShareFrom(shareInfo.from);
                info.relateId = shareInfo.releateId;
                info.author = shareInfo.author;
                info.uid = UserUtilsLite.getUid();
                info.to = shareInfo.channel.getChannel();
                info.page = shareInfo.page;
                // web shares without a relate id report their url instead
                if (TextUtils.isEmpty(info.relateId) && info.type == TYPE_5) {
                    info.relateId = shareInfo.url;
                }
                info.tsId = shareInfo.ts_id;
                LivingLog.e("share-hj", "setStatisticInfo: " + info);
                return info;
            } catch (Exception e) {
                LivingLog.e("share-hj", "setStatisticInfo: " + info.toString());
            }
            return null;
        }

        /**
         * Maps the share source onto a TYPE_ value: 0 and 7 give TYPE_1, 1 gives TYPE_2 and 4
         * gives TYPE_3. Sources 2, 9, 10 and 11 give TYPE_4, 6 gives TYPE_5 and 3 gives the
         * private TYPE_6. Any other source, for example 5 or 8, stays -1, so toParameters leaves
         * out the type key.
         */
        private static int convertShareFrom(int from) {
            int type = -1;
            switch (from) {
                case 0:
                    type = TYPE_1;
                    break;
                case 1:
                    type = TYPE_2;
                    break;
                case 2:
                case 9:
                    type = TYPE_4;
                    break;
                case 3:
                    type = TYPE_6;
                    break;
                case 4:
                    type = TYPE_3;
                    break;
                case 6:
                    type = TYPE_5;
                    break;
                case 7:
                    type = TYPE_1;
                    break;
                case 10:
                case 11:
                    type = TYPE_4;
                    break;
            }
            return type;
        }
    }

}
