/*
 * Bottom dialog that shows a PK competition confirm view for one chosen SlaveLink. When the user
 * confirms, it writes the PK type onto that link and passes the link and the invite info to a
 * PKLinkInviteListener. The caller sets the listener and calls setData or setDataWithType before
 * showing it.
 */
package com.prinono.zego.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bralefen.base.dialog.BottomShowDialog;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.model.PKCompetitionOptions;
import com.bralefen.pk.competition.views.PKCompetitionConfirmView;
import com.prinono.zego.lianmaipk.LianmaiPkController;

public class GiftPkInviteConfirmDialog extends BottomShowDialog implements PKCompetitionConfirmView.PKCompetitionConfirmCallback {
    private PKCompetitionConfirmView confirmView;

    private GiftPkInviteDialog.PKLinkInviteListener inviteListener;
    private SlaveLink slaveLink;

    private int pkType = 1; //1好友pk 2约战pk

    GiftPkInviteConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is given; the content comes from createContentView.
        return 0;
    }

    @Override
    protected View createContentView(Context context) {
        // Built once and reused, with this dialog registered as its confirm callback.
        if (confirmView == null) {
            confirmView = new PKCompetitionConfirmView(context);
            confirmView.setConfirmCallback(this);
        }
        return confirmView;
    }

    public void setData(PKCompetitionOptions competitionOptions, SlaveLink slaveLink) {
        // Resets the type to 1 and its title, so a reused dialog never keeps a type from
        // setDataWithType. confirmView must already exist.
        setDataWithType(competitionOptions, slaveLink, 1);
    }

    /**
     * @param type 1好友pk 2约战pk
     */
    public void setDataWithType(PKCompetitionOptions competitionOptions, SlaveLink slaveLink, int type) {
        this.slaveLink = slaveLink;
        pkType = type;
        // Types other than 1 and 2 are stored but leave the title unchanged.
        if (pkType == 1) {
            confirmView.setTitle("\u597d\u53cbPK\u9080\u8bf7");
        } else if (pkType == 2) {
            confirmView.setTitle("\u7ea6\u6218PK\u9080\u8bf7");
        }
        confirmView.setData(competitionOptions);
    }

    void setInviteListener(GiftPkInviteDialog.PKLinkInviteListener listener) {
        inviteListener = listener;
    }

    @Override
    public void onConfirm(PKCompetitionInviteInfo inviteInfo) {
        // Notifies first and then closes, and it closes even when confirmInvite skipped the
        // notification.
        confirmInvite(inviteInfo);
        this.dismiss();
    }

    @Override
    public Activity getActivity() {
        return getOwnerActivity();
    }

    private void confirmInvite(PKCompetitionInviteInfo inviteInfo) {
        // Without a listener or a link nothing is sent; otherwise the type is written both onto
        // the link and into the static LianmaiPkController.sCounter before the listener is called.
        if (inviteListener == null || slaveLink == null) {
            return;
        }
        slaveLink.pk_type = pkType;
        LianmaiPkController.sCounter = pkType;
        inviteListener.onInviteConfirmed(slaveLink, inviteInfo);
    }
}
