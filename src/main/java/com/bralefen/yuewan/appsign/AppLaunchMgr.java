/*
 * Chooses and chains the popups shown at app launch. requestRookieGuide tests, in order, the
 * cached user's jump_type, a pending new-user H5 page, and a sign-in preference, and acts only on
 * the first that applies. The sign-in path calls requestAppLaunch. Its server reply either opens a
 * sign-in H5Dialog or skips it, and either way then fetches the world dialog for "live". One
 * shared instance comes from getInstance; destroy marks that instance dead so its pending
 * callbacks do nothing, and drops it so the next getInstance builds a fresh, active one.
 */
package com.bralefen.yuewan.appsign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bralefen.dialog.H5Dialog;
import com.bralefen.dialog.popup.world.WorldDialogMgr;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.RookieGuideMgr;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.welcome.video.AppLaunchInfoManage;

public class AppLaunchMgr {
    private static AppLaunchMgr instance;
    /**
     * Once set on an object it never goes back to false; fresh state only comes from a new
     * instance created after destroy().
     */
    private boolean isDestroy;

    private AppLaunchMgr() {
    }

    public static synchronized AppLaunchMgr getInstance() {
        if (instance == null) {
            instance = new AppLaunchMgr();
        }
        return instance;
    }

    /**
     * context must be an Activity whenever a dialog is opened, because it is cast for
     * launchForResult with request code 1023. listener runs only on the sign-in path or when no
     * branch applies, and then it runs right away rather than after the sign-in dialog closes; the
     * first two branches return without calling it.
     */
    public void requestRookieGuide(final Context context, final OnDilaogDismissListener listener) {
        if (isDestroy)
            return;
        if (UserUtils.getCachedMe() != null && !TextUtils.isEmpty(UserUtils.getCachedMe().jump_type)) {
            // The alert branch opens the channel box page with the serialized channel_box data
            // and, unlike the other two branches, does not reset the cached user.
            if (TextUtils.equals("alert", UserUtils.getCachedMe().jump_type)) {
                JumpUtils.H5Dialog.openDialog(UserUtils.getCachedMe().channel_box_h5_url).setChannel(JSON.toJSONString(UserUtils.getCachedMe().channel_box)).setExtraDialogHeight(DisplayUtils.getScreenHeight()).setHideClose(true).launchForResult((Activity) context, 1023);
                // Every branch that shows something clears the new-user H5 flag, so a later call
                // will not take the new-user H5 branch.
                UserUtils.setShowUserNew2H5(false);
                return;
            } else if (TextUtils.equals("now", UserUtils.getCachedMe().jump_type)) {
                CommonJumpUtils.getInstance().jump(context, UserUtils.getCachedMe().jump_data);
                UserUtils.setCachedMe(null);//跳转完毕后，只生效一次
                UserUtils.setShowUserNew2H5(false);
                return;
            } else {
                JumpUtils.H5Dialog.openDialog(RookieGuideMgr.Companion.getInstance().getGuideH5Url()).setExtraDialogHeight(DisplayUtils.getScreenHeight()).setHideClose(true).launchForResult((Activity) context, 1023);
                UserUtils.setCachedMe(null);//跳转完毕后，只生效一次
                RookieGuideMgr.Companion.getInstance().setGuideShown(false);
                UserUtils.setShowUserNew2H5(false);
                return;
            }

        } else if (UserUtils.isShowUserNew2H5() && !TextUtils.isEmpty(UserUtils.getUserNew2H5Url())) {

            //新用户2H5唤起优先级在每日签到之上
            JumpUtils.H5Dialog.openDialog(UserUtils.getUserNew2H5Url()).setExtraDialogHeight(DisplayUtils.getScreenHeight()).setHideClose(false).launchForResult((Activity) context, 1023);
            UserUtils.setCachedMe(null);//跳转完毕后，只生效一次
            RookieGuideMgr.Companion.getInstance().setGuideShown(false);
            UserUtils.setShowUserNew2H5(false);
            return;
        } else if (PreferenceCacheManagerLite.getBoolean("is_show_sign_in_dialog", true)) {
            requestAppLaunch(context,new OnDilaogDismissListener() {
                @Override
                public void dismiss() {
                    // Checked again because this runs only after the network reply and a dialog
                    // dismissal, by which time destroy may have run.
                    if (isDestroy)
                        return;
                    WorldDialogMgr.create().fetchData((Activity) context, "live", null);
                }
            });
        }
        if (listener!=null){
            listener.dismiss();
        }
    }

    /**
     * Returns the HttpTask from HttpClient.enqueue; the outcome arrives later through the
     * callbacks below.
     */
    public HttpTask requestAppLaunch(final Context context, final OnDilaogDismissListener listener) {
        ModelRequestListener modelRequestListener = new ModelRequestListener<AppLaunchData>() {
            @Override
            public void onAsyncResponse(AppLaunchData response) {
            }

            @Override
            public void onResponse(AppLaunchData response) {
                if (isDestroy)
                    return;
                // Any missing or negative answer, for example errno 3 or show_box false, skips the
                // dialog and hands control straight to listener.
                if (response == null || response.errno != 0 || response.getSign_in() == null || !response.getSign_in().getShow_box()) {
                    if (listener!=null)
                        listener.dismiss();
                } else {
                    H5Dialog dialog = new H5Dialog(context);
                    dialog.setUrl(response.getSign_in().getBox_url());
                    // show_play_tab is stored only when the box is shown; on the skip path the
                    // earlier value stays.
                    AppLaunchInfoManage.instance.setShowPlayTab(response.getShow_play_tab());
                    // listener fires on dismissal, so the next popup waits until the user closes
                    // this one.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (listener!=null)
                                listener.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AppLaunchData response) {
                if (isDestroy)
                    return;
                if (listener!=null)
                    listener.dismiss();
            }
        };
        ModelRequest request = new ModelRequest(0, HttpConstant.Login.appLaunchUrl, modelRequestListener);
        return HttpClient.enqueue(request);
    }


    public void destroy(){
        isDestroy=true;
        instance=null;
    }

    public interface OnDilaogDismissListener{
        void dismiss();
    }

}
