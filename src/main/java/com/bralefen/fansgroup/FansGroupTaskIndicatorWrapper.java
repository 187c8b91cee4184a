/*
 * Keeps one shared fan-club task indicator view in step with the mission progress of the current
 * live room. refreshForAnchor stores the anchor and asks the server for progress; the reply is
 * shown only if it is still for that anchor, and it records the progress version and visibility
 * flag. Pushed updates arrive through updateProgress, directly or from onHostSync, and are applied
 * only when their version is newer than the stored one, with stateListener told when visibility
 * flips. Taps open the fan-group dialog or the login screen, while clearIndicator and release
 * reset the shared state.
 */
package com.bralefen.fansgroup;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatFansGroupTaskProgress;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;
import com.bralefen.fansgroup.view.FansGroupTaskIndicator;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.HostSyncPullBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 粉丝团任务指示器
 */
public class FansGroupTaskIndicatorWrapper implements View.OnClickListener {
    //粉丝团id
    private String clubId;
    //当前主播id
    private String anchorUid;
    /**
     * volatile, so a thread that reads it outside the lock in getInstance sees a fully built
     * instance.
     */
    private static volatile FansGroupTaskIndicatorWrapper instance;
    private FansGroupTaskIndicatorWrapper() {
    }

    public static FansGroupTaskIndicatorWrapper getInstance() {
        if (instance == null) {
            synchronized (FansGroupTaskIndicatorWrapper.class) {
                if (instance == null) {
                    instance = new FansGroupTaskIndicatorWrapper();
                }
            }
        }
        return instance;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    private StateListener stateListener;

    private FansGroupTaskIndicator indicator;

    /**
     * Registers this object as the view's click handler, so onClick's id check decides what a tap
     * does.
     */
    public void setIndicator(FansGroupTaskIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator != null) {
            this.indicator.setOnClickListener(this);
        }
    }

    /**
     * version holds the newest progress version accepted so far and isShow the last visibility
     * recorded; clearIndicator resets them to 0 and false.
     */
    private long version;
    private boolean isShow;

    //加载任务进度
    private void loadProgress(String clubId, String anchorUid) {
        // Stored before the request so that onProgressLoaded can discard replies for any other
        // anchor.
        this.clubId = clubId;
        this.anchorUid = anchorUid;
        requestMissionProgress(clubId,anchorUid,new ProgressListener());
    }

    // 请求任务进度
    private void requestMissionProgress(String clubId, String anchorUid, ModelRequestListener<ClubMissionProgressBean> listener) {
        if (TextUtils.isEmpty(anchorUid)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Club.MISSION_PROGRESS, params);
        SecurityPostModelRequest request = new SecurityPostModelRequest<>(url, listener);
        request.addPostParameter("anchor_uid", (Object) anchorUid);
        request.addPostParameter("club_id", (Object) clubId);
        // The current user id is sent as uid; clubId is sent even when empty, as refreshForAnchor
        // passes an empty one.
        request.addPostParameter("uid", (Object) UserUtils.getUserId());
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.bralefen.R.id.fans_group_task_indicator) {
            // A guest is sent to login only when the view's context is an Activity; otherwise the
            // dialog still opens.
            if (!UserUtils.isLogin() && v.getContext() instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) v.getContext());
                return;
            }
            // The user counts as audience unless their id equals the stored anchor id.
            boolean isAudience = !UserUtils.getUserId().equals(anchorUid);
            FansGroupDialogFragment.showForContext(v.getContext(),anchorUid,isAudience);
        }
    }

    public void refreshForAnchor(String anchorUid) {
        if(TextUtils.isEmpty(anchorUid)) {
            return;
        }

        loadProgress("", anchorUid);
    }

    /**
     * Hides the view and resets anchor, club, version and visibility, but keeps the view and
     * listener so the next room can reuse them.
     */
    public void clearIndicator(){
        if (indicator!=null){
            indicator.hide();
        }
        anchorUid = "";
        clubId = "";
        version=0L;
        isShow=false;
    }

    /**
     * Drops the view and listener and clears the singleton, so the next getInstance builds a fresh
     * object.
     */
    public void release() {
        indicator = null;
        stateListener = null;
        clubId = "";
        anchorUid = "";
        version=0L;
        instance = null;
    }

    public void refreshVisibility() {
        if (indicator == null) {
            return;
        }

        indicator.setVisibility();
    }

    public void setLiveStateListener(LiveStateListener listener) {
        if (indicator != null) {
            indicator.setLiveStateListener(listener);
        }
    }

    /**
     * 任务显示状态改变的监听
     */
    public interface StateListener {
        void onVisibilityChanged(boolean isShow);
    }


    /**
     * 处理直播间任务进度的变化
     */
    public void updateProgress(@NonNull ChatFansGroupTaskProgress progress) {
        if (indicator == null) {
            return;
        }
        if (progress.clubMissionProgressBean != null) {
            LogManager.getInstance().e("receive task status show " + progress.clubMissionProgressBean.is_show);
            // A missing or non-numeric version parses to 0, and 0 is never newer than the stored
            // value, so such a push is ignored.
            long newVersion = NumberUtils.parseLongOr(progress.clubMissionProgressBean.version, 0L);
            //对比之前请求的版本
            if (newVersion<=version){
                return;
            }
            version = newVersion;
            // The listener fires only when the flag changes, such as false to true, not on every
            // newer push.
            if (isShow != progress.clubMissionProgressBean.is_show) {
                if (stateListener != null) {
                    stateListener.onVisibilityChanged(progress.clubMissionProgressBean.is_show);
                }
            }
            isShow = progress.clubMissionProgressBean.is_show;
        }

        // A progress without a bean skips the version check and reaches bindMission as null.
        indicator.bindMission(progress.clubMissionProgressBean);
        indicator.setVisibility();
    }

    private class ProgressListener implements ModelRequestListener<ClubMissionProgressBean> {
        @Override
        public void onAsyncResponse(ClubMissionProgressBean clubMissionProgressBean) {
            onProgressAsync(clubMissionProgressBean);
        }

        @Override
        public void onFailure(HttpError e, int errno, String message, ClubMissionProgressBean clubMissionProgressBean) {
            onProgressFailed(e, errno, message, clubMissionProgressBean);
        }

        @Override
        public void onResponse(ClubMissionProgressBean clubMissionProgressBean) {
            onProgressLoaded(clubMissionProgressBean);
        }


        public void onProgressLoaded(ClubMissionProgressBean clubMissionProgressBean) {
            // Replies that arrive after the view is released or its activity has finished are
            // dropped.
            if (indicator == null || Utils.isActivityFinished(indicator.getContext())) {
                return;
            }
            //这里只允许显示当前主播的数据
            if (!TextUtils.equals(anchorUid, clubMissionProgressBean.anchor_uid)) {
                return;
            }

            // Unlike updateProgress, this stores the fetched reply's version without comparing it
            // and does not tell stateListener about the visibility.
            version = NumberUtils.parseLongOr(clubMissionProgressBean.version, 0L);
            isShow = clubMissionProgressBean.is_show;
            indicator.bindMission(clubMissionProgressBean);
            indicator.setVisibility();

        }

        public void onProgressFailed(HttpError e, int errno, String message, ClubMissionProgressBean request) {
            if (indicator == null || Utils.isActivityFinished(indicator.getContext())) {
                return;
            }
            // On failure the indicator is hidden and the server message is shown as a toast.
            indicator.setVisibility(View.GONE);
            ToastUtils.showMessage(BaseApplication.getContext(), message);
        }

        public void onProgressAsync(ClubMissionProgressBean clubMissionProgressBean) {

        }

    }


    public void onHostSync(HostSyncPullBean hostSyncPullBean,String ownerId){
        if (hostSyncPullBean==null){
            return;
        }
        // Only a host sync that carries a club task target becomes a progress update.
        if (hostSyncPullBean.msg!=null&&hostSyncPullBean.msg.club_task_target!=null){
            ChatFansGroupTaskProgress progress=new ChatFansGroupTaskProgress();
            progress.clubMissionProgressBean=hostSyncPullBean.msg.club_task_target;
            updateProgress(progress);

        }
    }
}
