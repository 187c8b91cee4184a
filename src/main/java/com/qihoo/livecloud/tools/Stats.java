package com.qihoo.livecloud.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live-cloud SDK's native quality-report service (the maker's report server and
 * its native library are not rebuilt). It keeps the state of each session that the app reports on
 * and sends nothing.
 */
public class Stats {
    private static final Map<String, String> sSessions = new HashMap<>();
    private static String sNotifyUrl;

    public static void coreOpenLuaLib(String path) {
    }

    public static void coreOpenUdxLib(String path) {
    }

    public static synchronized void sessionStart(String sid, String uid, String cid, String net, String sn,
                                                 Map<String, String> exData) {
        sSessions.put(sid, "start");
    }

    public static synchronized void sessionStop(String sid) {
        if (sSessions.containsKey(sid)) sSessions.put(sid, "stop");
    }

    public static synchronized void sessionDestroy(String sid) {
        sSessions.remove(sid);
    }

    public static synchronized void pubOpen(String sid) {
        if (sSessions.containsKey(sid)) sSessions.put(sid, "publish");
    }

    public static synchronized void pubDestroy(String sid) {
        if (sSessions.containsKey(sid)) sSessions.put(sid, "start");
    }

    public static void setTrans264(String sid, int trans264Switch) {
    }

    public static synchronized void userBackground(String sid) {
        if (sSessions.containsKey(sid)) sSessions.put(sid, "background");
    }

    public static synchronized void userForeground(String sid) {
        if (sSessions.containsKey(sid)) sSessions.put(sid, "publish");
    }

    public static synchronized void userStop(String sid) {
        sessionStop(sid);
    }

    public static void test_setNotifyUrl(String qosUrl, String feedbackUrl, String micUrl, String extra) {
        sNotifyUrl = qosUrl;
    }
}
