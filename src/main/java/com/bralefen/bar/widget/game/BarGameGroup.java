/*
 * Coordinates the bar game panel, invite dialog and accept dialog on one FragmentManager, creating
 * each only when first needed and reusing it afterwards. showPanel opens the panel, and a game
 * selected there opens the invite dialog. handleMessage reacts to incoming game messages by their
 * type. A state value, kept in the field named role, is set by setRoleInviting and by the accept
 * callback, reset by dismissAll, and passed to web pages by buildH5Url.
 */
package com.bralefen.bar.widget.game;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 吧游戏的管理类
 */
public class BarGameGroup {
    /**
     * Role values that the dialogs pass to BarGameDialogListener.onStateChanged; the accept dialog
     * uses ROLE_THREE.
     */
    public static final int ROLE_ONE = 1;
    public static final int ROLE_TWO = 2;
    public static final int ROLE_THREE = 3;
    public static final int ROLE_FOUR = 4;

    /**
     * Values stored in role and sent as its "role" URL parameter.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INVITING = 1;
    private static final int STATE_ACCEPTED = 2;


    /**
     * Holds a STATE_ value, not a ROLE_ value.
     */
    private int role = STATE_IDLE;

    private FragmentManager fragmentManager;

    private BarGamePanel panel;
    private BarGameInviteDialog inviteDialog;
    private BarGameAcceptDialog acceptDialog;
    //------------------------------------------------------------------------------LIFE

    public BarGameGroup(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    //------------------------------------------------------------------------------DIALOG

    public void showPanel(String sourceId, BarGameInviteDialog.BarGameInviteListener listener) {
        if (panel == null) {
            panel = new BarGamePanel();
            // The listener is set once, so it reads sourceId from the field at selection time and
            // gets the latest value passed to showPanel.
            panel.setSelectListener(new BarGamePanel.BarGameSelectListener() {
                @Override
                public void onGameSelected(GameBean bean) {
                    if (inviteDialog == null) {
                        inviteDialog = new BarGameInviteDialog();
                        // The invite listener is handed over only when the invite dialog is first
                        // created; a later showPanel call with another listener does not reach it.
                        inviteDialog.setInviteListener(inviteListener);
                    }
                    inviteDialog.showInvite(fragmentManager, bean, BarGameGroup.this.sourceId);
                }
            });
        }
        // Stored before the panel opens so a selection made in it sees these values.
        this.sourceId = sourceId;
        this.inviteListener = listener;
        panel.showPanel(fragmentManager, sourceId);
    }

    public void dismissAll() {
        // Resets the state to idle and closes every dialog created so far; dialogs never created
        // are skipped.
        role = STATE_IDLE;
        if (panel != null) {
            panel.dismissDialog();
        }
        if (acceptDialog != null) {
            acceptDialog.dismissDialog();
        }
        if (inviteDialog != null) {
            inviteDialog.dismissDialog();
        }
    }

    private BarGameInviteDialog.BarGameInviteListener inviteListener;
    private String sourceId;

    //------------------------------------------------------------------------------MESSAGE

    public void handleMessage(BarGameMessage message) {
        // Types other than the three below are ignored.
        switch (message.mType) {
            case 210:
                // The accept dialog is made once; its callback marks the state as accepted.
                if (acceptDialog == null) {
                    acceptDialog = new BarGameAcceptDialog();
                    acceptDialog.setAcceptListener(new BarGameAcceptDialog.BarGameAcceptListener() {
                        @Override
                        public void onAccepted() {
                            role = STATE_ACCEPTED;
                        }
                    });
                }
                acceptDialog.show(fragmentManager, message);
                break;
            case 212:
                dismissAll();
                break;
            case 215:
                // A toast appears only when the message carries text; the event is posted either
                // way.
                if (!TextUtils.isEmpty(message.toast)) {
                    ToastUtils.showToast(AppEnv.getAppContext(), message.toast);
                }
                EventBusManager.getInstance().getEventBus().post(new GameEvent(3));
                break;
        }
    }

    public void setRoleInviting() {
        role = STATE_INVITING;
    }

    //------------------------------------------------------------------------------H5

    public String buildH5Url(String baseUrl) {
        Map<String, String> maps = new HashMap<>();
        // After setRoleInviting, role is 1, so the map holds role mapped to "1" for appendParams.
        maps.put("role", String.valueOf(role));
        return JumpUtils.H5Inner.appendParams(baseUrl, maps);
    }

    /**
     * BarGameAcceptDialog finds this on its host context and reports shown with its height, or
     * hidden with 0.
     */
    public interface BarGameDialogListener {
        void onStateChanged(boolean shown, int height, int role);
    }
}
