/*
 * Anchor-side link setup: it sends a connect invite for a slave link and records the link once the
 * server accepts. sendInvite posts the invite id through LinkNetUtils. A successful response moves
 * the inherited state to STATE_LINKED, stores the link id and keeps the slave link, which
 * prepareLink then returns. A failure only shows the server message, and resetState clears the
 * kept link.
 */
package com.bralefen.link;

import android.app.Activity;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.bean.InviteConnectLinkBean;
import com.prinono.zego.linkapp.callback.LiveLinkViewCallback;

public class LinkAuchorPrepare extends LinkPrepare implements LiveLinkViewCallback {
    private SlaveLink slaveLink;

    public LinkAuchorPrepare(Activity activity, String liveId) {
        super(activity, liveId);
    }

    /**
     * slaveLink must be non-null, because its inviteid is read before the request is sent. It is
     * final so the callback can capture it.
     */
    public void sendInvite(final SlaveLink slaveLink, String liveId) {
        ModelRequestListener request = new ModelRequestListener<InviteConnectLinkBean>() {
            @Override
            public void onAsyncResponse(InviteConnectLinkBean response) {
                // Every callback takes its payload as InviteConnectLinkBean; any other type
                // throws.
                onInviteResponse(response);
            }

            @Override
            public void onResponse(InviteConnectLinkBean object) {

                onInviteAccepted(object);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, InviteConnectLinkBean object) {
                onInviteFailed(error, errno, msg, object);
            }

            public void onInviteAccepted(InviteConnectLinkBean linkBean) {
                // Responses that arrive after mDestroy is set are dropped, leaving the torn-down
                // host unchanged.
                if (mDestroy) {
                    return;
                }
                if (linkBean != null) {
                    setState(STATE_LINKED);
                    setLinkId(linkBean.getLinkid());
                    // The parameter shadows the field, so the outer instance is named in order to
                    // set the field.
                    LinkAuchorPrepare.this.slaveLink = slaveLink;

                }
            }

            public void onInviteFailed(HttpError error, int errno, String msg, InviteConnectLinkBean object) {
                ToastUtils.showToast(mActivity, msg);
            }

            public void onInviteResponse(InviteConnectLinkBean response) {

            }
        };
        LinkNetUtils.connectInvite(slaveLink.inviteid, liveId, request);

    }

    @Override
    protected void resetState() {
        super.resetState();
        slaveLink = null;
    }

    private boolean supportLandscape;
    private boolean beautyEnabled;

    /** Whether the anchor's link may run in landscape and with beauty on. */
    public void setPrepareOptions(boolean isSupportLandscape, boolean enableBeauty) {
        supportLandscape = isSupportLandscape;
        beautyEnabled = enableBeauty;
    }

    /**
     * Returns null until an invite is accepted, and null again after resetState.
     */
    public SlaveLink prepareLink() {
        return slaveLink;
    }


}
