/*
 * Shows a player-choice panel, only when LianmaiPkUtil.hasTwoPlayers accepts the PK info: a bottom
 * dialog in portrait or a side bar in landscape. Each form builds its view lazily on first use,
 * then reuses it and rebinds the info on every call. Both forms share the one callback given at
 * construction. Showing either form first dismisses both, so only one is on screen.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.sidebar.LianmaiPkChoosePlayerSidebar;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.LianmaiPkChoosePlayerView;

/**
 * @ClassName LianmaiPkChoosePlayerDialogManager
 * @Description 连PK 选择强制抢夺的用户 dialog
 */
public class LianmaiPkChoosePlayerDialogManager {

    /**
     * Handed to both the portrait and the landscape view, so choices from either reach the same
     * receiver.
     */
    private LianmaiPkChoosePlayerView.ChoosePlayerCallback callback;
    private Dialog dialog;
    private LianmaiPkChoosePlayerView playerView;
    public static final String TAG = "LianmaiPkChoosePlayerDialog";
    private LianmaiPkChoosePlayerSidebar sidebar;
    private LianmaiPkChoosePlayerView landscapePlayerView;

    public LianmaiPkChoosePlayerDialogManager(LianmaiPkChoosePlayerView.ChoosePlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * 展示dialog
     */
    public void showDialog(Activity activity, boolean isLandscape, LinkPkGetPkInfoBean bean) {
        LivingLog.e(TAG, "showDialog:isLandscape:" + isLandscape);
        // Returns before dismissing anything, so a panel that is already open stays as it is.
        if (!LianmaiPkUtil.hasTwoPlayers(bean)) {
            return;
        }
        //如果用户是横屏，则弹出侧边栏
        if (!isLandscape) {
            //用户是竖屏，则弹出dialog
            dismissDialogs();
            // Built only on first use. Later calls reuse this dialog and view, so the activity
            // from the first call stays in effect.
            if (dialog == null || playerView == null) {
                dialog = HJDialogBuilder.newBuilder(activity)
                        .setCancelable(true)
                        .setStyle(R.style.BottomShowDialog)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(activity.getResources().getDimensionPixelSize(R.dimen.link_pk_vote_players_height))
                        .build();
                playerView = new LianmaiPkChoosePlayerView();
                playerView.init(activity, R.layout.lianmai_pk_choose_player);
                playerView.setCallback(callback);
                dialog.setContentView(playerView.getRootView());
            }
            playerView.bind(bean);
            LivingLog.e(TAG, "showDialog:isShowing:" + dialog.isShowing());
            // show is skipped when the dialog still reports showing, avoiding a second show call.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            //用户是横屏，则显示侧栏，使用横屏的布局
            dismissDialogs();
            // Landscape uses its own side bar, view instance and layout, created together on first
            // use. Portrait and landscape therefore keep separate bound state.
            if (null == sidebar || null == landscapePlayerView) {
                sidebar = new LianmaiPkChoosePlayerSidebar(activity);
                landscapePlayerView = new LianmaiPkChoosePlayerView();
                landscapePlayerView.init(activity, R.layout.lianmai_vote_choose_player_land);
                landscapePlayerView.setCallback(callback);
                sidebar.setContentView(landscapePlayerView.getRootView());
            }
            landscapePlayerView.bind(bean);
            LivingLog.e(TAG, "showDialog:isShowing:" + sidebar.isShowing());
            if (!sidebar.isShowing()) {
                sidebar.show();
            }
        }
    }

    /**
     * Dismisses both the portrait dialog and the landscape side bar, whichever is open.
     */
    public void dismissDialogs() {
        Utils.dismissDialog(dialog);
        Utils.dismissSidebar(sidebar);
    }

    /**
     * True if either form is open, so callers need not know which orientation was used.
     */
    public boolean isDialogShowing() {
        return Utils.isDialogShowing(dialog) || Utils.isSidebarShowing(sidebar);
    }
}
