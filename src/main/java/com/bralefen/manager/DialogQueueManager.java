/*
 * Runs an activity's startup chain of dialogs: privacy consent, then a permission prompt or system
 * request, then the welcome video, a newcomer guide or an upgrade check. Each step starts the next
 * from its own dismiss or result callback, so nothing here blocks. The privacy and guide callbacks
 * check the destroyed flag that destroy sets, so they stop advancing once the owning screen is
 * gone. Activity type picks the branch: MainActivity takes the video or guide path, and any other
 * activity goes straight to the upgrade check.
 */
package com.bralefen.manager;

import android.app.Activity;
import android.content.DialogInterface;

import android.support.v4.app.FragmentActivity;

import com.engine.utils.JSONUtils;
import com.bralefen.base.AppPageManager;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.dialog.popup.core.Generator;
import com.bralefen.dialog.popup.permission.PermMgr;
import com.bralefen.main.MainActivity;
import com.bralefen.main.forceUpdate.PrivacyTipDialog;
import com.bralefen.network.HttpTask;
import com.bralefen.upgrade.Upgrade;
import com.bralefen.utils.rx.permission.Permission;
import com.bralefen.utils.rx.permission.RxPermissions;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.welcome.video.PrivacyConfirmShowManager;
import com.bralefen.yuewan.activity.WelcomeVideoAct;
import com.bralefen.yuewan.appsign.AppLaunchMgr;
import com.bralefen.yuewan.bean.LaunchInfoBean;

import io.reactivex.functions.Consumer;

import selnetor.com.permission.util.PermissionValue;

/**
 * app启动一系列界面管理器
 * <p>
 */
public class DialogQueueManager implements Upgrade.UpdateStateListener {

    public final static String TAG = DialogQueueManager.class.getSimpleName();

    /**
     * Set to null by destroy, so a callback that arrives later may see null here.
     */
    private Activity activity;

    private HttpTask httpTask;

    private OnDialogQueueListener listener;

    /**
     * Set only by destroy; the privacy dialog's and the guide's dismiss callbacks read it to stop
     * the chain.
     */
    private boolean destroyed;

    private Upgrade upgrade;
    private PrivacyTipDialog privacyTipDialog;
    private PermMgr permMgr;

    /**
     * Registers itself as upgrade's state listener, so upgrade reports state changes back through
     * onUpdateStateChanged.
     */
    public DialogQueueManager(Activity activity, OnDialogQueueListener l) {
        this.activity = activity;
        listener = l;
        permMgr=PermMgr.create();
        upgrade = new Upgrade(this.activity);
        upgrade.setUpdateStateListener(this);
    }


    /**
     * When consent has not been requested, shows the privacy dialog and advances only from its
     * dismiss listener; onAgree does nothing itself. Otherwise it moves straight to
     * showNextDialog.
     */
    public void checkPrivacyThenShow() {
        if (!PrivacyConfirmShowManager.INSTANCE.isConfirmRequested()) {
            privacyTipDialog = new PrivacyTipDialog(activity);
            privacyTipDialog.setListener(new PrivacyTipDialog.MyListener() {
                @Override
                public void onAgree() {

                }

                @Override
                public void onDisagree() {
                    // Declining ends minimized playback and finishes every tracked activity,
                    // including this one.
                    WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                    AppPageManager.getInstance().finishAllActivities();
                    if (activity != null && activity instanceof Activity) {
                        activity.finish();
                    }
                }

            });
            privacyTipDialog.show();
            privacyTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (destroyed) {
                        return;
                    }
                    showNextDialog();
                }
            });
        } else {
            showNextDialog();
        }
    }

    /**
     * With full permissions there are three branches. A MainActivity whose cached launch info says
     * to play the bootstrap video opens WelcomeVideoAct. Any other MainActivity shows the newcomer
     * guide, which checks for an upgrade when dismissed. A non-main activity checks for an upgrade
     * directly.
     */
    private void showNextDialog(){
        if (permMgr.checkPermissionFull(activity)) {
            //有权限
            if(activity instanceof MainActivity&&isBootstrapVideoPlaying()){
                WelcomeVideoAct.startToActivity(activity);
            }else{
                if(activity instanceof  MainActivity){
                    showRookieGuide();
                }else{
                    upgrade.checkUpgrade(false);
                }

            }

        }else{
            // The first time permissions are missing, an explanatory dialog is shown. After it has
            // been shown, the system request is made directly.
            if(!PreferenceCacheManagerLite.isPermissionSettingShown()){
                // The casts to FragmentActivity require the hosting activity to be one.
                permMgr.showPermissionApplyDialog((FragmentActivity) activity, PermissionValue.INSTANCE.getPhoneStatePermissions(), new Generator.OnPopupDismissListener() {
                    @Override
                    public void dismiss() {
                        if(activity instanceof MainActivity){
                            if(isBootstrapVideoPlaying()){
                                WelcomeVideoAct.startToActivity(activity);
                            }else{
                                showRookieGuide();
                            }
                        }else{
                            upgrade.checkUpgrade(false);
                        }
                        // Records that the dialog was shown only after the next step has started,
                        // so a later launch takes the RxPermissions branch.
                        PreferenceCacheManager.setIntValue("key_permission_setting_show", 1);
                    }
                });

            }else{
                // The granted or denied outcome is not inspected, so the queue moves on either
                // way. The error consumer does nothing, so the queue does not advance on an error.
                new RxPermissions((FragmentActivity) activity)
                        .request(PermissionValue.INSTANCE.getPhoneStatePermissions())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermission((Permission) o);
                            }
                            public void handlePermission(Permission permission) throws Exception {
                                if(activity instanceof  MainActivity) {
                                    showRookieGuide();
                                }else{
                                    upgrade.checkUpgrade(false);
                                }
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }
                            public void handleError(Throwable e) throws Exception {

                            }
                        });
            }
        }
    }

    @Override
    public void onUpdateStateChanged(boolean updating) {
    }

    /**
     * 新手引导弹窗
     */
    public void showRookieGuide() {
        // Requests the guide only while an activity is attached; the upgrade check after it is
        // skipped once destroy has run.
        if (activity != null) {
            AppLaunchMgr.getInstance().requestRookieGuide(activity, new AppLaunchMgr.OnDilaogDismissListener() {
                @Override
                public void dismiss() {

                    if (destroyed) {
                        return;
                    }
                    upgrade.checkUpgrade(false);
                }
            });
        }
    }

    /**
     * Returns without notifying when network is true. When it is false, it tells the listener that
     * the queue has finished.
     */
    private void finishIfNoUpgrade(boolean network) {
        if (network) {
            return;
        }
        if (listener != null) {
            listener.onQueueFinished();
        }
    }

    /**
     * Sets destroyed before clearing activity and listener, so pending privacy and guide callbacks
     * return instead of using them. It also detaches upgrade from the activity and dismisses the
     * privacy dialog if it is still showing.
     */
    public void destroy() {
        destroyed = true;
        activity = null;
        listener = null;
        upgrade.detachActivity();
        if (privacyTipDialog != null && privacyTipDialog.isShowing()) {
            privacyTipDialog.dismiss();
            privacyTipDialog = null;
        }
        if (httpTask != null) {
            httpTask.cancel();
        }
    }

    /**
     * Parses the cached launch info as JSON and reads its bootstrap video's play flag. A parse
     * failure, a null bean or a missing video all give false.
     */
    public boolean isBootstrapVideoPlaying() {
        String cacheData = AppLaunchInfoManage.INSTANCE.getBootstrapVideo();
        try {
            LaunchInfoBean data = JSONUtils.fromJson(cacheData, LaunchInfoBean.class);
            if (data != null && data.getBootstrap_video() != null) {
                return data.getBootstrap_video().isPlay();
            }
        } catch (Exception e) {

        }
        return false;
    }

    public interface OnDialogQueueListener {
        public void onQueueFinished();
    }

}
