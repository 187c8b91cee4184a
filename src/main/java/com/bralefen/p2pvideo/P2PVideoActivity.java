package com.bralefen.p2pvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.live.commnet.bean.AuthorInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.manager.EventBusManager;
import com.bralefen.p2pvideo.bean.VideoEndVideoEventBean;
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedBean;
import com.bralefen.push.bean.P2PVideoInviteBean;

/**
 * The 1v1 video call itself. The anchor comes here from an accepted invite, the user from the
 * anchor's acceptance; both show P2PVideoPlayView and end the call through P2PVideoHTTPManager.
 */
public class P2PVideoActivity extends BaseFragmentActivity implements P2PVideoPlayView.P2PVideoCallBack {
    private boolean isAnchor;
    private P2PVideoInviteBean invite;
    private P2PVideoAcceptedBean accepted;
    private AuthorInfo callee;
    private P2PVideoPlayView playView;

    /** The caller's side: the callee is the one the call-out screen called. */
    public static void startWithAccepted(Activity activity, boolean isAnchor, P2PVideoAcceptedBean accepted, AuthorInfo callee) {
        Intent intent = new Intent(activity, P2PVideoActivity.class);
        intent.putExtra("isAnchor", isAnchor);
        intent.putExtra("accepted", accepted);
        intent.putExtra("callee", (Parcelable) callee);
        activity.startActivity(intent);
    }

    public static void startWithInvite(Activity activity, boolean isAnchor, P2PVideoInviteBean invite) {
        Intent intent = new Intent(activity, P2PVideoActivity.class);
        intent.putExtra("isAnchor", isAnchor);
        intent.putExtra("invite", invite);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAnchor = getIntent().getBooleanExtra("isAnchor", false);
        invite = getIntent().getParcelableExtra("invite");
        accepted = getIntent().getParcelableExtra("accepted");
        callee = getIntent().getParcelableExtra("callee");
        playView = new P2PVideoPlayView(this);
        setContentView(playView);
        playView.initViews(isAnchor);
        playView.setAnchorMode(isAnchor);
        playView.setP2PVideoCallBack(this);
        if (invite != null && invite.userinfo != null) {
            playView.setGiftReceiverId(invite.userinfo.uid);
            playView.setHeaderView(invite.userinfo.nickname, invite.userinfo.uid, invite.userinfo.avatar);
        } else if (callee != null) {
            playView.setGiftReceiverId(callee.uid);
            playView.setHeaderView(callee.nickname, callee.uid, callee.avatar);
        }
        // The call's gifts are sent for its invite, the id the call is ended by.
        playView.setFeedId(invite != null ? invite.inviteid : accepted != null ? accepted.inviteid : null);
        playView.startTimer(0);
    }

    @Override
    public String getReportTarget() {
        return invite != null && invite.userinfo != null ? invite.userinfo.uid : callee != null ? callee.uid : null;
    }

    @Override
    public void onCloseConfirmed() {
        String inviteId = invite != null ? invite.inviteid : accepted != null ? accepted.inviteid : null;
        if (inviteId != null) {
            new P2PVideoHTTPManager().p2pEnd(inviteId, isAnchor ? 1 : 2, null);
            if (!isAnchor) {
                // The author's page the call was made from opens its rating form for this invite.
                EventBusManager.getInstance().getEventBus().post(new VideoEndVideoEventBean(inviteId));
            }
        }
        finish();
    }

    /** No effect player on this screen: the gift queue is told the animation did not play. */
    @Override
    public void onEffectGift(GiftEffectModel giftEffectModel, EffectAnimCallback callback,
                             AnimCaptureCallback captureCallback, int i) {
        if (callback != null) {
            callback.onEffectAnimFailed();
        }
    }

    @Override
    protected void onDestroy() {
        playView.stopTimer();
        playView.release();
        super.onDestroy();
    }
}
