/*
 * Holds one shared instance that fetches headline info from HttpConstant.HeadLine.headlineInfoUrl
 * through HttpClient. preloadHeadlineInfo queues a request whose success overwrites
 * sHeadLineInfoBean and whose failure only logs, leaving the old value in place.
 * requestHeadlineInfo queues the same request but passes the result only to the caller's listener.
 * A static list of fixed RecentMsgBean entries is filled once when the class initializes.
 */
package com.bralefen.yuewan.danmaku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.bean.HeadLineInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条管理类
 */
public class TouTiaoManager {
    private static final String TAG = "TouTiaoManager";
    /**
     * Null until a preload succeeds and replaced by each later success, so readers must null-check
     * it; requestHeadlineInfo never touches it.
     */
    @Nullable
    public HeadLineInfoBean sHeadLineInfoBean;
    /**
     * Filled with 15 entries by the static block; the final two reuse the same image string.
     */
    @NonNull
    public static List<HeadLineInfoBean.RecentMsgBean> sLocalFakeData = new ArrayList<>();

    /**
     * Class initialization creates INSTANCE exactly once, the first time getInstance reaches
     * SingletonHolder, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final TouTiaoManager INSTANCE = new TouTiaoManager();
    }

    public static final TouTiaoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void preloadHeadlineInfo() {
        ModelRequestListener listener = new ModelRequestListener<HeadLineInfoBean>() {
            @Override
            public void onAsyncResponse(HeadLineInfoBean baseModel) {
            }

            @Override
            public void onResponse(HeadLineInfoBean headLineInfoBean) {
                LivingLog.log(TAG, "preloadHeadlineInfo success");
                sHeadLineInfoBean = headLineInfoBean;
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, HeadLineInfoBean headLineInfoBean) {
                LivingLog.log(TAG, "preloadHeadlineInfo error");
            }
        };
        // The request is handed to HttpClient before the begin log line, and its result reaches
        // sHeadLineInfoBean only through onResponse.
        HttpClient.addRequest(new ModelRequest(0, HttpConstant.HeadLine.headlineInfoUrl, listener));
        LivingLog.log(TAG, "begin preloadHeadlineInfo");
    }

    /**
     * Same request as the preload, but the caller's listener receives every callback and nothing
     * is cached here.
     */
    public void requestHeadlineInfo(ModelRequestListener listener) {
        HttpClient.addRequest(new ModelRequest(0, HttpConstant.HeadLine.headlineInfoUrl, listener));
    }

    static {
        // Runs once when the class is initialized, so the list is complete before any reader of
        // sLocalFakeData sees it.
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("还在等我的早安午安晚安吗？","玫瑰色的厘子", "res:/2131231207"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("早上睡不醒，晚上睡不着","哐哧哐哧", "res:/2131231213"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("萌新求带！","嘎嘎", "res:/2131231214"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("有没有玩王者的小哥哥？","bazinga", "res:/2131231215"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("找个漂亮小姐姐处对象","最爱小虎牙", "res:/2131231216"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("当前全麦优质，小哥哥们来互动呀","海洋饼干", "res:/2131231217"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("361111人美声甜，全麦优质哦","可达鸭", "res:/2131231218"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("我在火星，你来不来？","没头脑(＠_＠)", "res:/2131231219"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("果然文化人就不是不一样哈哈哈哈","江湖骗子", "res:/2131231220"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("呜呜呜","板砖大人", "res:/2131231208"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("不来，没意思","只想睡觉", "res:/2131231209"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("聊天卡，滴～","你猜啊", "res:/2131231210"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("368888女神们等你","卡卡", "res:/2131231211"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("害，真难","已注销", "res:/2131231212"));
        sLocalFakeData.add(new HeadLineInfoBean.RecentMsgBean("我说的就是我自己啊哈哈哈哈","就叫这个吧", "res:/2131231212"));
    }

}
