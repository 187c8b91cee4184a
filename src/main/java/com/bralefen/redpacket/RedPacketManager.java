/*
 * Opens and closes the send-red-packet dialog for a host activity. The setters store the amount
 * and callbacks that the show methods hand to each new SendRedPacketDialogFragment, so they must
 * be called before showing to take effect. Each show replaces any dialog already registered under
 * the fragment's tag. buildSelfAuchor builds an AuchorBean of the logged-in user from UserUtils,
 * which showSendDialog uses as the anchor.
 */
package com.bralefen.redpacket;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.MedalBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.user.UserUtils;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;

public class RedPacketManager {
    private FragmentActivity activity;
    private String hostId;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;
    private String liveId;
    private RedPacketSendCallBack sendCallBack = null;
    /**
     * Passed into each new dialog; it is 0 when setSendAmount was never called.
     */
    private long sendAmount;

    public interface RedPacketSendCallBack {
        void onSendClose();
        void onSendSuccess();
    }

    public RedPacketManager(FragmentActivity activity, String liveId) {
        this.activity = activity;
        this.liveId = liveId;
    }

    public void setSendCallBack(RedPacketSendCallBack sendCallBack) {
        this.sendCallBack = sendCallBack;
    }

    public void setSendAmount(long amount) {
        this.sendAmount = amount;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * watchers is passed as the dialog's first argument; when it equals 2 the current user, built
     * without mystery substitutions, is also given as the anchor, otherwise the anchor is null.
     * The invisible callback is not forwarded here.
     */
    public void showSendDialog(int watchers) {
        FragmentTransaction beginTransaction = this.activity.getSupportFragmentManager().beginTransaction();
        // The old dialog is removed in the same transaction that shows the new one, so at most one
        // dialog is registered under the tag.
        Fragment prevFrag = this.activity.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG);
        if (prevFrag != null) {
            beginTransaction.remove(prevFrag);
        }
        SendRedPacketDialogFragment fragment;
        if (watchers == 2) {
            fragment = SendRedPacketDialogFragment.newInstance(watchers, this.liveId, buildSelfAuchor(false), this.sendAmount);
        } else {
            fragment = SendRedPacketDialogFragment.newInstance(watchers, this.liveId, null, this.sendAmount);
        }
        fragment.setSendCallBack(this.sendCallBack);
        fragment.show(beginTransaction, SendRedPacketDialogFragment.TAG);
    }

    /**
     * Passes the given anchor and type through as is and, unlike showSendDialog, also forwards the
     * invisible callback.
     */
    public void showSendDialogFor(AuchorBean anchor,int type) {
        FragmentTransaction beginTransaction = this.activity.getSupportFragmentManager().beginTransaction();
        Fragment prevFrag = this.activity.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG);
        if (prevFrag != null) {
            beginTransaction.remove(prevFrag);
        }

        SendRedPacketDialogFragment sendRedPacketDialogFragment = SendRedPacketDialogFragment.newInstance(type, this.liveId, anchor, this.sendAmount);
        sendRedPacketDialogFragment.setSendCallBack(this.sendCallBack);
        sendRedPacketDialogFragment.setInvisibleCallBack(invisibleCallback);
        sendRedPacketDialogFragment.show(beginTransaction, SendRedPacketDialogFragment.TAG);
    }

    public void dismissSendDialog() {
        Fragment prevFrag = this.activity.getSupportFragmentManager().findFragmentByTag(SendRedPacketDialogFragment.TAG);
        if (prevFrag != null && (prevFrag instanceof DialogFragment)) {
            // Exceptions thrown by dismiss are printed instead of propagated to the caller.
            try {
                ((DialogFragment) prevFrag).dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack invisibleCallback) {
        this.invisibleCallback = invisibleCallback;
    }


    /**
     * When no user is logged in the result is a fresh bean with default fields; with the flag set,
     * the mystery-mode disguise is applied after all real values are filled in.
     */
    public AuchorBean buildSelfAuchor(boolean isSupportInvisilble) {
        AuchorBean anchor = new AuchorBean();

        if (!UserUtils.isLogin()) {
            return anchor;
        }
        // Loads the stored user info before the getters below read from it.
        UserUtils.loadUserInfo();

        anchor.uid = UserUtils.getUserId();
        anchor.display_uid = UserUtils.getDisplayUid();
        anchor.avatar = UserUtils.getUserAvatar();
        anchor.avatar_m = UserUtils.getAvatarMedium();
        anchor.avatar_l = UserUtils.getAvatarSmall();
        anchor.nickname = UserUtils.getUserNickname();
        anchor.signature = UserUtils.getSignature();
        anchor.astro = UserUtils.getAstro();
        anchor.gender = UserUtils.getGender();
        anchor.location = UserUtils.getLocation();
        anchor.exp = UserUtils.getExp();
        anchor.level = UserUtils.getLevel();
        anchor.newbiew = UserUtils.isNewbie();
        anchor.verified = UserUtils.isVerified();
        anchor.verifiedinfo = new VerifiedBean();
        anchor.verifiedinfo.type = UserUtils.getVerifiedType();
        anchor.verifiedinfo.realname = UserUtils.getRealNameOrNickname();
        anchor.verifiedinfo.credentials = UserUtils.getCredentials();
        anchor.verifiedinfo.official = UserUtils.isOfficial();
        anchor.equipments = UserUtils.getEquipments();
        anchor.hidden_privilege = UserUtils.getHiddenPrivilege();
        anchor.vehicle_enable = true;

        // A noble record is attached only when a noble id is present; the mystery branch below
        // needs anchor.noble to be set.
        if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
            NobleBean nobleBean = new NobleBean();
            nobleBean.id = UserUtils.getNobleId();
            nobleBean.mystery_online = UserUtils.isMysteryManEnabled();
            nobleBean.mystery_id = UserUtils.getMysteryId();
            anchor.noble = nobleBean;
        }

        // A positive count becomes a one-item medal list with kind "tuhao", for example 3 becomes
        // medal "3"; zero or less leaves the medal field unset.
        int count = UserUtils.getTuhaoMedal();
        if (count > 0) {
            ArrayList<MedalBean> list = new ArrayList<>();
            MedalBean b = new MedalBean();
            b.kind = "tuhao";
            b.medal = String.valueOf(count);
            list.add(b);
            anchor.medal = list;
        }

        // In mystery mode the noble's disguised avatar and nickname are shown instead
        if (isSupportInvisilble && UserUtils.isMysteryManEnabled() && anchor.noble != null) {
            // All three values come from NobilityManager, keyed by the noble id.
            anchor.avatar = NobilityManager.getInstance().getMysteryManIcon2(anchor.noble.id);
            anchor.nickname = NobilityManager.getInstance().getMysteryManNickname2(anchor.noble.id);
            // The same disguised nickname also replaces the verified real name.
            anchor.verifiedinfo.realname = NobilityManager.getInstance().getMysteryManNickname2(anchor.noble.id);
        }

        return anchor;
    }
}
