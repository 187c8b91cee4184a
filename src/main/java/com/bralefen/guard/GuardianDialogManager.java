/*
 * Runs the guard occupy dialog for one activity. show skips a finishing activity, dismisses a
 * dialog still on screen, builds a new one, binds the gift and display config, and shows it. When
 * the config names a guard user, that user's info is fetched over HTTP and applied only while the
 * same dialog is still current. refresh dismisses the occupy dialog and, for a mystery-online
 * author, rebinds an open mystery card; dismissDialogs and release close both dialogs.
 */
package com.bralefen.guard;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.guard.dialog.GuardOccupyDialog;
import com.bralefen.me.dialog.LiveMysteryCardDialog;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.Utils;

public class GuardianDialogManager implements View.OnClickListener {

    public static final String TAG = "GuardianDialogManager";
    private GuardOccupyDialog occupyDialog;
    private LiveMysteryCardDialog mysteryCardDialog = null;
    private Activity activity;


    public GuardianDialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 展示守护弹层
     */
    public void show(ChatGift bean, GuardListener listener, GuardOccupyDialog.DisplayConfig config) {
        if (Utils.isActivityFinishing(activity)) {
            return;
        }

        showOccupyDialog(activity, bean,listener, config);
    }

    // 加载Anchor数据
    private void loadAnchor(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Captured so that a response arriving after show has replaced occupyDialog with a newer
        // dialog is dropped instead of overwriting the new content.
        final GuardOccupyDialog target = occupyDialog;
        UserHttpManager.getInstance().requestUserInfo(uid, new ModelRequestListener<AuchorBean>() {
            @Override
            public void onAsyncResponse(AuchorBean response) {
            }

            @Override
            public void onResponse(AuchorBean response) {
                // On failure nothing is applied, so the dialog keeps the data from its config.
                applyAnchor(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorBean response) {

            }

            /**
             * 将获取到的数据应用于守护弹层
             */
            public void applyAnchor(AuchorBean anchorBean) {
                if (Utils.isActivityFinishing(activity)) {
                    return;
                }
                if (occupyDialog==null || occupyDialog != target) {
                    return;
                }
                occupyDialog.updateAnchor(anchorBean);
            }
        });
    }

    /**
     * 关闭守护弹层；神秘人在线且神秘人卡片显示时更新该卡片
     */
    public void refresh(ChatGift gift,GuardOccupyDialog.DisplayConfig config){

        if(occupyDialog!=null) {
            occupyDialog.dismiss();
        }

        if(gift!=null&&gift.mAuthorBean!=null&&gift.mAuthorBean.noble!=null&&gift.mAuthorBean.noble.mystery_online){
            if (occupyDialog != null && occupyDialog.isShowing())
                return;
            // Only a mystery card that exists and is already showing is rebound, using the author
            // and its mystery_id.
            if (mysteryCardDialog != null&&mysteryCardDialog.isShowing()) {
                mysteryCardDialog.bindAnchor(gift.mAuthorBean, gift.mAuthorBean.noble.mystery_id);
                return;
            }
        }
        if (occupyDialog != null && occupyDialog.isShowing()){
             return;
        }
    }

    /**
     * Each call dismisses a previous dialog that is still showing, then builds a new dialog and
     * overwrites the previous reference.
     */
    private void showOccupyDialog(Activity act, ChatGift bean,GuardListener listener, GuardOccupyDialog.DisplayConfig config) {
        if (occupyDialog != null && occupyDialog.isShowing()) {
            occupyDialog.dismiss();
        }
        // A fresh dialog on each call, so its orientation-dependent style and layout match the
        // moment it is shown.
        occupyDialog = new GuardOccupyDialog(act);
        occupyDialog.setGuardListener(listener);
        // Binding comes before show, so the config is in place when onShow registers the countdown
        // listener.
        bindGift(bean,config);

        //只在未显示时才展示
        if (!occupyDialog.isShowing()){
            occupyDialog.show();
        }
    }

    private void bindGift(@Nullable ChatGift bean,GuardOccupyDialog.DisplayConfig config) {
        if(occupyDialog == null){
            return;
        }
        occupyDialog.reset();
        // Mutates the caller's config to carry the gift, which the dialog's countdown uses to
        // build the expiry event; config must not be null.
        config.gift = bean;
        occupyDialog.setConfig(bean,config);
        if(config.guardUser !=null){
            // With no guard user no request is made; an empty uid is ignored inside loadAnchor.
            loadAnchor(config.guardUser.uid);
        }
    }

    /**
     * 消除所有弹层
     */
    public void dismissDialogs() {
        if (occupyDialog != null && occupyDialog.isShowing()) {
            occupyDialog.dismiss();
        }
        if (mysteryCardDialog != null && mysteryCardDialog.isShowing()) {
            mysteryCardDialog.dismiss();
        }
    }

    public void release() {
        dismiss();
        // Both references are cleared after dismissing; the mystery card reference is kept.
        activity = null;
        occupyDialog = null;
    }

    public void dismiss(){
        dismissDialogs();
    }

    @Override
    public void onClick(View v) {
    }
}
