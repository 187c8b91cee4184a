package com.bralefen.pk.competition.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bralefen.base.dialog.BottomShowDialog;
import com.bralefen.live.LiveControlListener;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.model.PKCompetitionOptions;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * The anchor's choice of PK theme, punishment, time and bonus. The confirm view saves each choice
 * as it is made; the next PK invite reads them back (PKCompetitionConfirmView.getSaved*).
 */
public class PKCompetitionSelectionDialog extends BottomShowDialog implements PKCompetitionConfirmView.PKCompetitionConfirmCallback {

    private PKCompetitionConfirmView confirmView;
    private final LiveControlListener listener;
    private final PKCompetitionOptionsManager optionsManager = PKCompetitionOptionsManager.newInstance();
    private String roomId;
    private String startFrom;
    private LinkPkGetPkInfoBean pkAnchorInfo;

    public PKCompetitionSelectionDialog(Activity activity, LiveControlListener listener) {
        super(activity);
        this.listener = listener;
        optionsManager.fetchOptions(new PKCompetitionOptionsManager.OptionsListener() {
            @Override
            public void onOptionsLoaded(PKCompetitionOptions options) {
                if (confirmView != null) {
                    confirmView.setData(options);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createContentView(Context context) {
        if (confirmView == null) {
            confirmView = new PKCompetitionConfirmView(context);
            confirmView.setConfirmCallback(this);
            if (optionsManager.getOptions() != null) {
                confirmView.setData(optionsManager.getOptions());
            }
        }
        return confirmView;
    }

    public void setRoomInfo(String roomId, String startFrom) {
        this.roomId = roomId;
        this.startFrom = startFrom;
    }

    public void setPkAnchorInfo(LinkPkGetPkInfoBean pkAnchorInfo) {
        this.pkAnchorInfo = pkAnchorInfo;
    }

    @Override
    public void onConfirm(PKCompetitionInviteInfo info) {
        dismiss();
    }

    @Override
    public Activity getActivity() {
        return getOwnerActivity();
    }
}
