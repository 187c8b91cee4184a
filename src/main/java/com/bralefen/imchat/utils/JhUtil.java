package com.bralefen.imchat.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送去重：记住最近收到的 trace id
 */
public class JhUtil {
    private static final int MAX_TRACE_IDS = 200;

    private static final Map<String, Boolean> recentTraceIds = new LinkedHashMap<String, Boolean>(MAX_TRACE_IDS, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > MAX_TRACE_IDS;
        }
    };

    /**
     * 之前见过这个 trace id 时返回 true；第一次见到时记下并返回 false。空 id 不算重复
     */
    public static synchronized boolean isDuplicate(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return false;
        }
        return recentTraceIds.put(traceId, Boolean.TRUE) != null;
    }
}
