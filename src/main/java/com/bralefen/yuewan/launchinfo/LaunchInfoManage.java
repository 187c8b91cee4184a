/*
 * Fetches launch configuration from the server and spreads the reply across other app managers.
 * getLaunchInfo sends the current install flag from AppLaunchInfoManage. All handling happens in
 * onAsyncResponse, and failures and onResponse are ignored. The reply sets the sign-in dialog
 * preference, the privacy dialog type, tab visibility and default tab, the level-icon check and
 * the bootstrap video data. When the reply holds bootstrap video info, it also records statistics
 * events and sets the install flag to 1 for later requests.
 */
package com.bralefen.yuewan.launchinfo;

import com.bralefen.env.AppEnv;
import com.bralefen.main.forceUpdate.PrivacyTipDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.welcome.video.PrivacyConfirmShowManager;
import com.bralefen.yuewan.bean.LaunchInfoBean;
import com.bralefen.yuewan.level.UserLevelManager;
import com.bralefen.yuewan.net.HttpNetHelper;

public class LaunchInfoManage {
    /**
     * Preference key that stores whether the sign-in dialog should be shown, written from the
     * sign_in part of the launch reply.
     */
    public static final String IS_SHOW_SIGN_DIALOG="is_show_sign_in_dialog";
    private static LaunchInfoManage manage=null;
    /**
     * Lazily creates the single shared instance on first call.
     */
    public static LaunchInfoManage getInstance(){
        if(manage==null){
            manage=new LaunchInfoManage();
        }
        return manage;
    }
    private LaunchInfoManage(){
    }

    /**
     * 获取启动信息
     */
    public void getLaunchInfo(){
        HttpNetHelper.getLaunchInfo(AppLaunchInfoManage.instance.getAppInstall(),new ModelRequestListener<LaunchInfoBean>() {

            @Override
            public void onFailure(HttpError error,int errno, String reason, LaunchInfoBean launchInfoBean) {

            }

            @Override
            public void onAsyncResponse(LaunchInfoBean launchInfoBean) {
                if(launchInfoBean != null){

                    LaunchInfoBean.SignInBean signInBean = launchInfoBean.getSign_in();
                    if(signInBean != null){
                        // The stored flag is only overwritten when the reply has a sign_in
                        // section, so a reply without one keeps the previous value.
                        PreferenceManagerLite.setBooleanValue(IS_SHOW_SIGN_DIALOG,signInBean.isShow_box());
                    }
                    // The dialog type is set before the refresh event is posted, so subscribers
                    // that react to the event read the new type.
                    PrivacyConfirmShowManager.instance.setDialogType(launchInfoBean.getUser_agreement_type());
                    EventBusManager.getInstance().getBus().post(new PrivacyTipDialog.PrivacyRefreshEvent());
                    AppLaunchInfoManage.instance.setShowPlayTab(launchInfoBean.isShow_play_tab());
                    // Passes the server's level_icon_updated flag to UserLevelManager.
                    UserLevelManager.getInstance().checkGridData(launchInfoBean.isLevel_icon_updated());

                    AppLaunchInfoManage.instance.setBootstrapVideo(launchInfoBean.data);
                    AppLaunchInfoManage.instance.setFmAbArgs(launchInfoBean.getFm_ab_args());

                    AppLaunchInfoManage.instance.setShowFmTab(launchInfoBean.getShow_fm_tab());
                    AppLaunchInfoManage.instance.setDefaultTab(launchInfoBean.getDefault_tab());

                    // Bootstrap video info drives statistics: one event is sent for a new device,
                    // then exactly one of two A/B events depending on isPlay.
                    if (launchInfoBean.getBootstrap_video() != null) {
                        if (launchInfoBean.getBootstrap_video().isNew_device()) {
                            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_action_device");
                        }
                        EventAgentWrapper.onEvent(AppEnv.getAppContext(), launchInfoBean.getBootstrap_video().isPlay() ? "pelmevio_abtest_b" : "pelmevio_abtest_a");

                        // After any reply that carries bootstrap video info, the install flag
                        // becomes 1, and later getLaunchInfo calls send that value.
                        AppLaunchInfoManage.instance.setAppInstall(1);
                    }
                }
            }

            @Override
            public void onResponse(LaunchInfoBean launchInfoBean) {

            }
        });
    }
}
