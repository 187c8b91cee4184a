/*
 * Posts a shared video's url, id and cover to a room through the shared HTTP client, with an
 * optional throttle based on a stored timestamp. When throttling is requested, shareToRoom reads
 * the last successful share time from preferences and returns early if the configured interval has
 * not passed. Otherwise it queues a request whose listener, on errno 0, writes the current time
 * back and records a statistics event. The timestamp is written only on success, so a failed share
 * never starts a new waiting period.
 */
package com.bralefen.share;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

public class VideoShareHelper {

    public static final String sampleVideoUrl = "http://rs-beijing.oss.yunpan.360.cn/Object.getFile/hj-video/enNxdGVzdC5mbHY=";

    public static final String lastRecordScreenTimeKey = "last_record_screen_time";

    public static final int shareIntervalMinutes = 60;

    private static final String logTag = "wzt-video";

    /**
     * A throttled call returns silently, with no callback and no log. The source argument is not
     * posted; it only goes into the success statistics event along with roomId and videoId.
     */
    public static void shareToRoom(final String roomId, final String source, final String url, final String videoId, String coverUrl, boolean needCheckInterval) {
        if (needCheckInterval) {
            int interval_s = PreferenceManager.getShareIntervalSeconds();
            long interval_ms = interval_s * 1000;
            long lastShareTime = PreferenceManager.getLong(lastRecordScreenTimeKey, 0L);
            // Example: an interval of 600 seconds gives 600000 ms. A last share 300000 ms ago
            // returns here, while one 700000 ms ago goes on. A stored 0 lets any current time
            // pass.
            if (System.currentTimeMillis() - lastShareTime < interval_ms) {
                return;
            }
        }
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.SHARE.SHARE_VIDEO_TO_ROOM, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {

            }

            @Override
            public void onResponse(BaseBean bean) {
                if (bean != null) {
                    if (bean.errno == 0) {
                        PreferenceManager.putLong(lastRecordScreenTimeKey, System.currentTimeMillis());
                        EventAgentWrapper.onPlayRecordFlySend(BaseApplication.getContext(), roomId, source, videoId);
                    }
                    LivingLog.e(logTag, "shareToRoom success, code:" + bean.errno + ", msg:" + bean.errmsg + ", data:" + bean.data);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                LivingLog.e(logTag, "shareToRoom failed, code:" + errno + ", msg:" + message);
            }
        });
        request.addPostParameter("roomid", roomId);
        request.addPostParameter("url", url);
        request.addPostParameter("videoid", videoId);
        request.addPostParameter("coverurl", coverUrl);
        HttpClient.addRequest(request);
    }
}
