/*
 * Keeps the logged-in user's live topic tags in preferences as a JSON string and parses them back
 * on demand. The lazily created singleton holds no other state; the per-user key from cacheKey is
 * what keeps users apart. requestTopics builds a ModelRequest for the topics endpoint whose
 * response stores the raw data string and then calls back with getTopics, which reads that string
 * through readCachedTags and parseTopic.
 */
package com.bralefen.live;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveTopicManager {
    private static LiveTopicManager instance;
    /**
     * For user id 42 the key is "u_l_t_d_42"; when logged out it is "u_l_t_d_null".
     */
    public static String cacheKeyPrefix = "u_l_t_d";

    private LiveTopicManager() {
    }

    public static LiveTopicManager getInstance() {
        if (instance == null) {
            synchronized (LiveTopicManager.class) {
                // Checked again inside the lock so that two threads passing the first check
                // together do not both construct an instance.
                if (instance == null) {
                    instance = new LiveTopicManager();
                }
            }
        }
        return instance;
    }

    // preference key for the cached topic data, per logged-in user
    private String cacheKey() {
        String cacheKey;
        if (UserUtils.isLogin()) {
            cacheKey = cacheKeyPrefix + "_" + UserUtils.getUserId();
        } else {
            cacheKey = cacheKeyPrefix + "_null";
        }

        return cacheKey;
    }

    public void requestTopics(final GetTopicSuccessCallBack callBack) {
        // Logged-out users get no request, and the callback is never called.
        if (!UserUtils.isLogin()) {
            return;
        }

        ModelRequestListener requestListener = new ModelRequestListener<LiveTopicBean>() {
            @Override
            public void onAsyncResponse(LiveTopicBean bean) {

            }

            @Override
            public void onResponse(LiveTopicBean bean) {
                if (bean != null && bean.data != null) {
                    LivingLog.e("jdoe", bean.data);
                    // Stored before the callback, so getTopics parses the string that was just
                    // saved.
                    PreferenceManager.putString(cacheKey(), bean.data);
                    if (callBack != null) {
                        callBack.onSuccess(getTopics());
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, LiveTopicBean data) {
                if (!TextUtils.isEmpty(errmsg)) {
                    LivingLog.e("jdoe", errmsg);
                }
            }
        };
        new ModelRequest(0, HttpConstant.TOPIC.LIVE_TOPICS, requestListener);
    }

    public List<String> getTopics() {
        if (UserUtils.isLogin()) {
            List<String> tags = readCachedTags();
            if (tags != null) {
                return tags;
            } else {
                refresh();
            }
        }
        // When logged out, or when nothing is cached (after refresh), the result is a new empty
        // list, never null.
        return new ArrayList<>();
    }

    private List<String> readCachedTags() {
        String tags = PreferenceManager.getString(cacheKey());
        // Returns null only when nothing is cached, which is what makes getTopics call refresh; a
        // cache that fails to parse or has no tags gives an empty list and no refresh.
        if (TextUtils.isEmpty(tags))
            return null;
        LiveTopicBean topic = parseTopic(tags);
        if (topic != null && topic.tags != null && topic.tags.isEmpty() == false) {
            return topic.tags;
        }
        return new ArrayList<>();
    }

    private LiveTopicBean parseTopic(String tags) {
        LiveTopicBean topic = null;
        try {
            // Building a JSONObject first makes invalid JSON throw, so the method returns null;
            // data then holds the re-serialized JSON.
            JSONObject json = new JSONObject(tags);
            if (json != null) {
                topic = JSONUtils.fromJson(LiveTopicBean.class, json.toString());
                topic.data = json.toString();
            }
            if (topic == null) {
                topic = LiveTopicBean.class.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return topic;
    }

    public void refresh() {
    }

    public interface GetTopicSuccessCallBack {
        public void onSuccess(List<String> tags);
    }
}
