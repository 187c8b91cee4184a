/*
 * A RecyclerView row for one sender in the buff sender dialog. It shows avatar, name, gender icon,
 * level, status text and a countdown of the sender's remaining time. bind registers the holder on
 * the shared BuffGiftTimer. On each tick isFinished recomputes the countdown; once the adapter's
 * time has passed the sender's endtime, it asks the adapter to refresh that row and returns true.
 * A click closes the list dialog and opens the user's profile dialog.
 */
package com.bralefen.lashou.view.buff;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.user.DialogUserProfileManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.UserLevelView;

class BuffSenderCommonItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BuffGiftTimer.onCountDownListener {
    private GoldBorderRoundedView headerView;
    private TextView nameView;
    private ImageView sexView;
    private UserLevelView levelView;
    private TextView statusView;
    private TextView leftTimeView;
    private final BuffSenderListAdapter adapter;
    private BuffSenderBean senderBean;
    private final BuffGiftManager giftManager = BuffGiftManager.getInstance();

    BuffSenderCommonItemHolder(View itemView, BuffSenderListAdapter adapter) {
        super(itemView);
        headerView = itemView.findViewById(R.id.buff_sender_header);
        nameView = itemView.findViewById(R.id.buff_sender_name);
        sexView = itemView.findViewById(R.id.buff_sender_sex);
        levelView = itemView.findViewById(R.id.buff_sender_user_level);
        statusView = itemView.findViewById(R.id.buff_sender_status);

        leftTimeView = itemView.findViewById(R.id.buff_sender_left_time);
        this.adapter = adapter;
    }

    /**
     * A null user clears senderBean, which makes updateLeftTime and onClick no-ops, and skips
     * timer registration.
     */
    void bind(BuffSenderBean senderBean, int position, BuffGiftTimer timer) {

        final AuchorBean user = senderBean.user;
        if (user == null) {
            this.senderBean = null;
            nameView.setText("");
            statusView.setText("");
            leftTimeView.setText("");
            return;
        }

        timer.addListener(this);
        this.senderBean = senderBean;
        headerView.loadData(user, "", 0, 0);
        nameView.setText(user.getVerifiedName());
        int sexRes;
        sexView.setVisibility(View.VISIBLE);
        switch (user.getGenderTyle()) {
            case MALE:
                sexRes = R.drawable.ic_sex_male;
                break;
            case FEMALE:
                sexRes = R.drawable.ic_sex_female;
                break;
            // Unknown gender hides the icon and sets a transparent resource.
            default:
                sexRes = android.R.color.transparent;
                sexView.setVisibility(View.GONE);
        }

        sexView.setImageResource(sexRes);
        updateLeftTime();
        statusView.setText(this.senderBean.describe);

        int curLevel = user.level;

        // The shown level is replaced with 999 when user.noble.mystery_online is set.
        if (user != null && user.noble != null && user.noble.mystery_online) {
            curLevel = 999;
        }

        levelView.setLevel(curLevel);

        itemView.setOnClickListener(this);
    }

    /**
     * Passes the sender's endtime to adapter.startCountdown. It then uses adapter.getLeftTime() as
     * the current time. It returns true while that time is inside or before the sender's window,
     * and false once it is past endtime or when no bean is bound.
     */
    private boolean updateLeftTime() {
        if (senderBean == null) {
            return false;
        }


        adapter.startCountdown(senderBean.endtime);
        final long startTime = this.senderBean.begintime;
        final long endTime = this.senderBean.endtime;
        final long curTime = adapter.getLeftTime();
        if (curTime >= startTime && curTime <= endTime) {
            long leftTime = endTime - curTime;
            long totalLeftTime = adapter.getEndTime() - adapter.getLeftTime();

            // Example: leftTime 125 s and a total of 190 s give seconds 5 and 10. leftTime becomes
            // 130 s, so both end on the same second. When the total's seconds are smaller, nothing
            // changes.
            long leftSeconds = (leftTime / 1000L) % 60L;
            long totalSeconds = (totalLeftTime / 1000L) % 60L;

            //与总剩余时间的秒数对齐
            if (totalSeconds > leftSeconds) {
                leftTime += (totalSeconds - leftSeconds) * 1000L;
            }

            // A 130000 ms remainder is passed as 130 to formatDurationHhMmSs after the prefix
            // string.
            leftTimeView.setText(leftTime >= 0 ? StringUtils.getAppString(R.string.lashou_remain) + TimeUtils.formatDurationHhMmSs(leftTime / 1000) : "");
            return true;
        } else if (curTime < startTime) {
            leftTimeView.setText("");
            return true;
        } else {
            leftTimeView.setText("");
            return false;
        }
    }

    @Override
    public boolean isFinished() {
        boolean has = updateLeftTime();
        if (!has) {
            adapter.notifyDialogItem(getAdapterPosition());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        //显示用户信息
        Activity avtivity = giftManager.getActivity();
        // Requires a bound sender and a live activity from the manager; the list dialog is
        // dismissed before the profile opens.
        if (senderBean == null || avtivity == null || avtivity.isFinishing()) {
            return;
        }
        final Activity activity = avtivity;
        adapter.dismissDialog();
        final AuchorBean user = senderBean.user;

        DialogUserProfileManager dialogManager = new DialogUserProfileManager(activity);
        // The room id is passed only when the receiver equals UserUtils.getUid().
        if (String.valueOf(senderBean.receiver).equals(UserUtils.getUid())) {
            String id = giftManager.getRoomId();
            dialogManager.setRoomId(id);
            dialogManager.showAnchorProfile(user, "", UserUtils.getUid(), null);
        } else {
            dialogManager.showAnchorProfile(user, "", null, null);
        }
    }

}
