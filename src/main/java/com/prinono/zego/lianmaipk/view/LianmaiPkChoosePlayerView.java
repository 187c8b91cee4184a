package com.prinono.zego.lianmaipk.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

import java.util.List;

/**
 * Lets the viewer pick which of the PK's players to back: one row a player, each naming its
 * anchor; a tap hands the player to the callback.
 */
public class LianmaiPkChoosePlayerView extends LianmaiPkBaseViewController {

    public interface ChoosePlayerCallback {
        void onPlayerChosen(LinkPkGetPkInfoBean.ContextBean.PkinfoBean playerInfo);
    }

    private ChoosePlayerCallback callback;

    public void setCallback(ChoosePlayerCallback callback) {
        this.callback = callback;
    }

    /** Shows the players of the PK in bean, in its order. */
    public void bind(LinkPkGetPkInfoBean bean) {
        ViewGroup root = (ViewGroup) getRootView();
        root.removeAllViews();
        if (bean == null || bean.getContext() == null) {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> players = bean.getContext().getPkinfo();
        if (players == null) {
            return;
        }
        for (final LinkPkGetPkInfoBean.ContextBean.PkinfoBean player : players) {
            if (!LianmaiPkUtil.isPlayerValid(player)) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density));
            row.setText(player.getAuchorBean().getVerifiedName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPlayerChosen(player);
                    }
                }
            });
            root.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
