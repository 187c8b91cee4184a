/*
 * A list item holder showing a hint and a button for entering a live room. onCreate finds both
 * text views and wires the button. updateInfo stores the entry data and fills in the texts. show
 * and hide switch the whole item's visibility. The click handler reads the stored entry when the
 * button is clicked, so it does nothing until updateInfo has been called. onSetValues ignores its
 * value.
 */
package com.bralefen.yuewan.live;

import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;

public class LiveEnterHolder extends ItemViewHolder<String> {
    private TextView live_enter_tip;
    private TextView live_enter_btn;

    private AnchorSkillDetailBean.JumpToPRoomBean liveTip;

    public AnchorSkillDetailBean.JumpToPRoomBean getLiveTip() {
        return liveTip;
    }

    /**
     * Needs onCreate to have run first, because it writes into the views found there. A null
     * argument throws when its hint is read. The item is left hidden after each call, and show
     * makes it visible.
     */
    public void updateInfo(AnchorSkillDetailBean.JumpToPRoomBean liveTip) {
        this.liveTip = liveTip;
        live_enter_tip.setText(liveTip.hint);
        live_enter_btn.setText(liveTip.button_hint);
        hide();
    }

    private String targetUid = "";

    public void bindUid(String uid) {
        targetUid = uid;
    }

    @Override
    public void onCreate(int i) {
        live_enter_tip = (TextView) getView().findViewById(R.id.wp);
        live_enter_btn = (TextView) getView().findViewById(R.id.wn);
        live_enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field when the button is clicked, so it always launches with the entry
                // from the latest updateInfo call.
                if (liveTip != null) {
                    ActivityJumpCenter.launchSkillDetail(getContext(), liveTip.liveid, liveTip.anchor_name, liveTip.skill_name);
                }
            }
        });
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg;
    }

    @Override
    public void onSetValues(String s, PositionInfo positionInfo) {
    }
}
