/*
 * Controls the child views of one video seat in a multi-seat room. bindViews looks up the seat's
 * views once and routes mute-icon clicks to whichever control listener is set at click time. Each
 * show method then puts the whole seat into one display state (linked, muted linked, pending,
 * muted pending, connect invite, or reset) by toggling the visibility of the same set of views,
 * mostly through null-checked helpers. canControl reads the isMe flag and permission stored by
 * setControlViewState, so that call decides whether the later linked and pending states show the
 * mute icon.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.utils.LivingLog;

/**
 * 每一个Video视图的控制类
 */
public class ProomVideoGroup {

    private ImageView coverMask;  //照片遮罩层
    private ImageView coverMuteIcon; //静音图标，可点击
    private TextView userNameText;  //用户名
    private TextView incomeNumText;  //收益
    private View bottomMask;    //底部遮罩层
    private ImageView avatarFrame; //头像框
    private TextView videoNumText;   //序号
    private TextView emptyNumText;   //空位状态下的序号
    private View emptyIcon;   //空位满麦图标
    private TextView emptyText; //连麦话术
    private Context context;
    /**
     * Set only by setControlViewState; together with permission it decides canControl.
     */
    private boolean isMe;
    private PRoomPermission permission;
    /**
     * Receives mute-icon clicks; while it is null, clicks do nothing.
     */
    private ProomRadioGroup.OnClickControlView controlListener;

    /**
     * 绑定View
     */
    public void bindViews(Context context, View videoView) {
        this.context = context;
        coverMask = videoView.findViewById(R.id.proom_cover_video_mask);
        coverMuteIcon = videoView.findViewById(R.id.proom_cover_video_mute);
        avatarFrame = videoView.findViewById(R.id.proom_avator_frame);
        videoNumText = videoView.findViewById(R.id.proom_video_num_tv);
        emptyNumText = videoView.findViewById(R.id.proom_video_empty_num_tv);
        userNameText = videoView.findViewById(R.id.proom_video_user_tv);
        incomeNumText = videoView.findViewById(R.id.proom_video_income_num);
        bottomMask = videoView.findViewById(R.id.proom_video_bottom_mask);
        emptyIcon = videoView.findViewById(R.id.proom_video_empty_iv);
        emptyText = videoView.findViewById(R.id.proom_video_empty_tv);
        // The listener field is read on each click, so a listener registered after bindViews still
        // receives clicks.
        coverMuteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onControlClick();
                }
            }
        });
    }

    /**
     * 设置头像框下的数字角标
     */
    public void setVideoNum(String gender, String videoNumStr) {
        if (videoNumText != null) {
            videoNumText.setText(videoNumStr);
            if (gender.equals("F")) {
                videoNumText.setBackgroundResource(R.drawable.proom_radio_num_female_bg);
            } else if (gender.equals("M")) {
                videoNumText.setBackgroundResource(R.drawable.proom_radio_num_male_bg);
            } else {
                videoNumText.setBackgroundResource(R.drawable.proom_radio_num_unkonw_bg);
            }
        }
        if (emptyNumText != null) {
            // The empty-seat number only changes while it is visible, which is after
            // showConnectInvite; in other states it keeps its old text.
            if (emptyNumText.getVisibility() == View.VISIBLE) {
                emptyNumText.setText(videoNumStr);
            }
        }
    }

    /**
     * 设置收益。
     */
    public void setIncomeNum(String incomeStr) {
        if (incomeNumText != null) {
            incomeNumText.setText(incomeStr);
        }
    }

    /**
     * 设置收益是否可见。
     */
    public void setIncomeHidden(boolean isHidden) {
        if (incomeNumText != null) {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so neighbouring
            // views do not move when income is hidden.
            incomeNumText.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * True when the permission grants control or this seat belongs to the current user.
     */
    private boolean canControl() {
        return PRoomPermission.hasControlPermission(permission) || isMe;
    }

    /**
     * 设置静音按钮的显示与可点击状态。
     *
     * @param isMe 是否是自己。
     */
    public void setControlViewState(boolean isMe, PRoomPermission permission) {
        LivingLog.e("PROOM6", String.format("ProomVideoGroup setControlViewState isMe:%b", isMe));
        this.permission = permission;
        this.isMe = isMe;

        // Same rule as canControl, applied to the icon right away rather than waiting for the next
        // show call.
        boolean canShow = isMe || PRoomPermission.hasControlPermission(permission);
        if (coverMuteIcon != null) {
            coverMuteIcon.setVisibility(canShow ? View.VISIBLE : View.GONE);
            //置于最上层，由静音按钮自身接收点击事件。
            coverMuteIcon.setClickable(canShow);
            coverMuteIcon.bringToFront();
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置静音按钮的点击回调。
     */
    public void setOnClickControlView(ProomRadioGroup.OnClickControlView listener) {
        this.controlListener = listener;
    }

    /**
     * 显示正常连麦中
     */
    public void showLinkedState(AuchorBean anchor) {
        hideView(coverMask);
        showView(avatarFrame);
        if (canControl()) {
            showView(coverMuteIcon);
            coverMuteIcon.setImageResource(R.drawable.ic_proom_radio_unmute);
        } else {
            hideView(coverMuteIcon);
        }
        hideView(emptyIcon);
        hideView(emptyText);
        hideView(emptyNumText);
        showView(userNameText);
        showView(incomeNumText);
        showView(bottomMask);
        showView(videoNumText);
        setUserName(anchor);
    }

    /**
     * 显示闭麦连麦中
     */
    public void showMutedLinkState(AuchorBean anchor) {
        hideView(emptyIcon);
        showView(avatarFrame);
        hideView(emptyText);
        hideView(emptyNumText);
        hideView(coverMask);
        coverMuteIcon.setVisibility(View.VISIBLE);
        coverMuteIcon.setImageResource(R.drawable.ic_proom_radio_mute);
        showView(userNameText);
        showView(incomeNumText);
        showView(bottomMask);
        showView(videoNumText);
        setUserName(anchor);
    }

    /**
     * 显示正常待上台
     */
    public void showPendingState(AuchorBean anchor) {
        hideView(emptyIcon);
        showView(avatarFrame);
        hideView(emptyText);
        if (canControl()) {
            showView(coverMuteIcon);
            coverMuteIcon.setImageResource(R.drawable.ic_proom_radio_unmute);
        } else {
            hideView(coverMuteIcon);
        }
        hideView(bottomMask);
        hideView(emptyNumText);
        showView(videoNumText);
        showView(userNameText);
        showView(incomeNumText);
        showView(videoNumText);
        setUserName(anchor);
    }

    /**
     * 显示闭麦待上台
     */
    public void showMutedPendingState(AuchorBean anchor) {
        hideView(emptyIcon);
        showView(avatarFrame);
        hideView(emptyText);
        showView(coverMuteIcon);
        coverMuteIcon.setImageResource(R.drawable.ic_proom_radio_mute);
        hideView(bottomMask);
        hideView(emptyNumText);
        showView(videoNumText);
        showView(userNameText);
        showView(incomeNumText);
        setUserName(anchor);
    }

    /**
     * 显示我要连线邀请
     */
    public void showConnectInvite() {
        hideView(coverMask);
        hideView(coverMuteIcon);
        hideView(userNameText);
        hideView(incomeNumText);
        hideView(bottomMask);
        hideView(videoNumText);
        hideView(avatarFrame);

        showView(emptyIcon);
        showView(emptyNumText);
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("我要连线");
        }
        if (incomeNumText != null) {
            // Income goes back to "0" so a later occupant does not start with the previous value.
            incomeNumText.setText("0");
        }
    }

    private void setUserName(AuchorBean anchor) {
        if (userNameText != null) {
            userNameText.setText(anchor.getVerifiedName());
        }
    }

    /**
     * 下麦
     */
    public void resetLinkState() {
        hideView(coverMask);
        hideView(coverMuteIcon);
        hideView(avatarFrame);
        hideView(videoNumText);
        hideView(userNameText);
        hideView(incomeNumText);
        hideView(bottomMask);
        hideView(emptyIcon);
        hideView(emptyText);
        hideView(emptyNumText);
        if (incomeNumText != null) {
            incomeNumText.setText("0");
        }

    }

    public TextView getUserNameText() {
        return userNameText;
    }

}
