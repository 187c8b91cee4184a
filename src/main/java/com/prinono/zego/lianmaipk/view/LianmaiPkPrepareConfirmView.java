package com.prinono.zego.lianmaipk.view;

import android.app.Activity;
import android.view.Window;

import com.bralefen.bean.AuchorBean;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.model.PKCompetitionOptions;
import com.bralefen.pk.competition.views.PKCompetitionConfirmView;

import java.util.List;

/**
 * The host's last step before a PK: the competition options view; confirming it invites the
 * linked anchors with the chosen options and closes the dialog.
 */
public class LianmaiPkPrepareConfirmView extends LianmaiPkBaseViewController {

    private Window window;
    private List<AuchorBean> lianmaiList;

    public void setWindow(Window window) {
        this.window = window;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        ((PKCompetitionConfirmView) getRootView()).setConfirmCallback(new PKCompetitionConfirmView.PKCompetitionConfirmCallback() {
            @Override
            public void onConfirm(PKCompetitionInviteInfo info) {
                if (getManager() != null) {
                    getManager().showInviteDialog(info, lianmaiList);
                }
                dismissDialog();
            }

            @Override
            public Activity getActivity() {
                return (Activity) getContext();
            }

            @Override
            public Window getWindow() {
                return window;
            }

            @Override
            public boolean isShowing() {
                return isDialogShowing();
            }
        });
    }

    public void setData(PKCompetitionOptions options, List<AuchorBean> lianmaiList) {
        this.lianmaiList = lianmaiList;
        ((PKCompetitionConfirmView) getRootView()).setData(options);
    }
}
