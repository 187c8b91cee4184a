/*
 * Decides whether the daily check-in popup should appear and reports the outcome through
 * CheckinCheckListener. loadCheckinData filters on preference and user settings, then either
 * reports false at once or starts a request through CheckinManager. The response handler asks the
 * listener to show the popup only when the user has not checked in today and MainActivity or
 * LoginAndRegisterActivity is on top, then reports true. Other outcomes report false, except when
 * the activity is gone. The requesting flag is set at request start and cleared when a response or
 * failure arrives.
 */
package com.bralefen.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.checkin.CheckinManager;
import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.main.MainActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

/**
 * 签到数据请求、回调以及显示签到弹窗的管理类。
 */
public class CheckinCheckManager {
    public static final String TAG = "CheckinCheckManager";
    /**
     * Cast to Activity in the response handlers, so it must be an Activity.
     */
    private Context context;

    // 回调接口
    private CheckinCheckListener listener;

    // 是否正在请求签到数据的标示
    private boolean requesting = false;

    public CheckinCheckManager(Context context, CheckinCheckListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * isLaunchAndExitlive matters only when check-in is both restricted and launch-only; then
     * false reports false without a request. Every other enabled, non-skipped path sends the
     * request.
     */
    public void loadCheckinData(boolean isLaunchAndExitlive) {
        LivingLog.d(TAG, "loadCheckinData:firstExitLiveRoom:",isLaunchAndExitlive);
        if(!PreferenceManager.isCheckinCheckEnabled()){
            onCheckinCallBack(false);
            return;
        }

        if(!PreferenceManager.shouldSkipCheckinCheck()){
            if(UserUtils.isCheckinRestricted()){
                if (UserUtils.isCheckinLaunchOnly()) {
                    if (isLaunchAndExitlive) {
                        requestCheckinData();
                    }else{
                        onCheckinCallBack(false);
                    }
                }else{
                    requestCheckinData();
                }
            }else{
                requestCheckinData();
            }
        }else{
            onCheckinCallBack(false);
        }
    }

    /**
     * 判断请求结果回调，只要请求结果回调，都会通知外面继续往下执行
     * @param toShow
     */
    private void onCheckinCallBack(boolean toShow) {
        LivingLog.d(TAG,"onCheckinCallBack:ignored:",toShow);
        // A null listener is tolerated here, unlike onShow, which is called directly.
        if(listener != null) {
            listener.onCallBack(toShow);
        }
    }

    /**
     * 请求签到数据
     */
    private void requestCheckinData() {
        LivingLog.e(TAG, "requestCheckinData");
        // Cleared first in both response paths, so a finishing activity still ends the request
        // state.
        requesting = true;
        ModelRequestListener<CheckinData> requestListener = new ModelRequestListener<CheckinData>() {
            @Override
            public void onAsyncResponse(CheckinData response) {

            }

            @Override
            public void onResponse(CheckinData checkinData) {
                requesting = false;

                // A missing or finishing activity gets no callback at all, not even false.
                if(context == null ||((Activity)context).isFinishing()) {
                    return;
                }

                if(checkinData == null) {
                    onCheckinCallBack(false);
                    return;

                }
                // today set means the user already checked in, so no popup is shown.
                if(checkinData.today) {
                    onCheckinCallBack(false);
                    return;
                } else {
                    LivingLog.d(TAG,"currentActivity:", Utils.getTopActivityName(BaseApplication.getContext()));
                    // Compares the top activity's class name with the two screens where the popup
                    // may appear; any other screen reports false.
                    if(!TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()), MainActivity.class.getCanonicalName())
                            && !TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()),LoginAndRegisterActivity.class.getCanonicalName())){
                        onCheckinCallBack(false);
                        return;
                    }
                    // 显示签到弹窗
                    listener.onShow();
                    // Order: the listener shows the popup, the shown flag is stored and an
                    // analytics event is sent, then true is reported.
                    PreferenceManager.setCheckinPopupShown(true);
                    EventAgentWrapper.onEvent(context, "checkin_homecheck_popup");
                    onCheckinCallBack(true);

                    requesting = false;
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                                  CheckinData response) {

                requesting = false;

                if(context == null ||((Activity)context).isFinishing()) {
                    return;
                }
                onCheckinCallBack(false);
            }
        };
        CheckinManager.getInstance().requestCheckin(requestListener);
    }

    /**
     * True between requestCheckinData and the first response or failure.
     */
    public boolean isRequesting() {
        return requesting;
    }


    /**
     * onShow is called only on the popup path, always before onCallBack(true).
     */
    public static interface CheckinCheckListener {
        public void onShow();
        public void onCallBack(boolean toShow);
    }
}
