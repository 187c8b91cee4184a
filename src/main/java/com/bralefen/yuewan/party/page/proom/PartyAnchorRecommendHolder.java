/*
 * Shows a recommended-anchor list in the header and keeps it current by polling a sync-pull
 * endpoint. onCreate hides the view and sends the first request with version 0; each reply whose
 * version is not below the held one replaces the list and, if it has at least three entries, shows
 * it. While started, a main-looper handler message repeats the request every three minutes, with
 * onStart timing the next one from the last pull and onStop cancelling it. Item clicks jump to the
 * item's target and log an event with its room id.
 */
package com.bralefen.yuewan.party.page.proom;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.recommend.RecommendView;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.prinono.zego.bean.PartyAnchorRecommendListBean;
import com.prinono.zego.bean.SyncPullBean;

import java.util.List;

public class PartyAnchorRecommendHolder extends ItemViewHolder<PartyHeaderBean> implements WeakHandler.IHandler, RecommendView.RecommendClickListener {

    private HttpTask httpTask;
    private RecommendView mRecommendView = null;

    /**
     * What code of the refresh message; the handler reacts to no other.
     */
    private static final int MSG_UPDATA = 7000;
    /**
     * 3 * 60 * 1000 = 180000 ms, the gap between pulls.
     */
    private static final long DELAY_TIME = 3 * 60 * 1000;

    private WeakHandler mHandler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Highest version accepted so far; starts at 0 and is sent as the version argument of every
     * request.
     */
    private long mVersion;
    private List<PartyAnchorRecommendListBean> mList;
    private long mLastGetTime = 0;
    /**
     * Stays true until the list has been shown once; while true, a short reply hides the view.
     */
    private boolean isFristIn = true;


    @Override
    public void onSetValues(PartyHeaderBean item, PositionInfo position) {

    }

    @Override
    public void onCreate(int viewType) {

        mRecommendView = (RecommendView) findViewById(R.id.JF);
        mRecommendView.setVisibility(View.GONE);
        mRecommendView.setRecommendClickListener(this);
        isFristIn = true;
        requestAnchorData(String.valueOf(mVersion));
        // Stamped when the first request is sent, not when it answers, so onStart counts the
        // refresh window from here.
        mLastGetTime = System.currentTimeMillis();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fJ;
    }

    private void requestAnchorData(String version) {
        httpTask = HttpNetHelper.anchorRecommendSyncPull("live_tab", "recommend_anchor", version, new ModelRequestListener<SyncPullBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, SyncPullBean requestparams) {
            }

            @Override
            public void onResponse(SyncPullBean response) {
                if (response.msg != null) {
                    // A reply without a recommend_anchor block or with version 0 is ignored
                    // entirely, timestamp included.
                    if (response.msg.recommend_anchor != null && response.msg.recommend_anchor.version != 0) {
                        // Equal versions are accepted too, so a repeat of the current version
                        // still replaces the list.
                        if (mVersion <= response.msg.recommend_anchor.version) {
                            mVersion = response.msg.recommend_anchor.version;
                            mList = response.msg.recommend_anchor.list;
                            // Three or more entries are needed to show; example: a two-entry reply
                            // at version 5 still raises mVersion to 5 but leaves the view as it
                            // was, unless nothing has been shown yet.
                            if (mList != null && mList.size() > 2) {
                                if (mRecommendView != null) {
                                    mRecommendView.setData(mList);
                                    mRecommendView.setVisibility(View.VISIBLE);
                                    isFristIn = false;
                                }
                            } else {
                                // Once the list has been shown, a later short reply keeps the old
                                // data on screen.
                                if (mRecommendView != null && isFristIn) {
                                    mRecommendView.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Stamped for any reply with a nonzero version, even one older than
                        // mVersion.
                        mLastGetTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onAsyncResponse(SyncPullBean respone) {

            }


        });
    }

    public void onStart() {
        if (mRecommendView != null) {
            mRecommendView.onStart();
        }
        if (mHandler != null) {
            // refresh now if the last pull is older than DELAY_TIME, otherwise when it expires
            if (System.currentTimeMillis() - mLastGetTime > DELAY_TIME) {
                mHandler.removeMessages(MSG_UPDATA);
                mHandler.sendEmptyMessage(MSG_UPDATA);
            } else {
                mHandler.removeMessages(MSG_UPDATA);
                // Example: a last pull 60000 ms ago gives a delay of 180000 - 60000 = 120000 ms.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATA, mLastGetTime + DELAY_TIME - System.currentTimeMillis());
            }
        }
    }

    public void onStop() {
        if (mRecommendView != null) {
            mRecommendView.onStop();
        }
        if (mHandler != null) {
            // No polling happens while stopped; onStart schedules it again.
            mHandler.removeMessages(MSG_UPDATA);
        }

    }

    private void onClickRecommendAnchorItem(CommonJumpData data) {
        CommonJumpUtils.getInstance().jump(getContext(), data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpTask != null) {
            // httpTask holds only the most recent request, since each requestAnchorData call
            // overwrites it.
            httpTask.cancel();
        }
    }

    @Override
    public void onClickItem(CommonJumpData data) {
        if (data != null) {
            onClickRecommendAnchorItem(data);
            if (data.data != null) {
                String prid = data.data.get("prid");
                // The click event is logged only when the jump data carries a non-empty prid.
                if (!TextUtils.isEmpty(prid)) {
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_anchorRecommend_click_room", "roomID", prid);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_UPDATA) {
            requestAnchorData(String.valueOf(mVersion));
            // Clearing before re-posting keeps a single refresh pending, so the cycle repeats
            // every DELAY_TIME while started.
            mHandler.removeMessages(MSG_UPDATA);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATA, DELAY_TIME);
        }
    }
}
