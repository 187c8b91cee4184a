/*
 * Applies the server's reply to a mute or pin request from the group management screen, once
 * posted to a handler. It returns early if either destroy flag on the activity is set, then calls
 * ProgressBarDismiss. When the reply is non-null it is cast to QHGroup, the matching state is
 * copied into the activity's mark field, and the switch is redrawn through deal_StateChange.
 */
package com.qihoo.qchatkit.activity;

import android.view.View;

import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.push.ALog;

class DisturbOrTopRunnable implements Runnable {
    final GroupManageActivity activity;
    final Object data;
    final int index;
    final View compoundButton;

    DisturbOrTopRunnable(GroupManageActivity activity, Object data, int index, View compoundButton) {
        this.activity = activity;
        this.data = data;
        this.index = index;
        this.compoundButton = compoundButton;
    }

    @Override
    public void run() {
        if (activity.onDestroy) return;
        ALog.i("qchat02", "--GroupManageActivity--switchDisturbOrTop--run--01-->>");
        if (activity.onDestroy_mark) return;
        activity.ProgressBarDismiss();
        QHGroup group;
        if (data == null) {
            // do nothing
        } else {
            group = (QHGroup) data;
            if (group != null) {
                boolean state;
                // Index 1 is the mute switch, which also sets the title mute icon; index 2 is the
                // pin switch. Any other index leaves the switch unchanged. The switch ends up
                // showing the state the server returned, which may differ from the value that was
                // sent.
                if (1 == index) {
                    state = group.getIsNotDisturb();
                    activity.deal_check_message_not_disturb_mark = state;
                    activity.deal_StateChange(compoundButton, activity.deal_check_message_not_disturb_mark, false);
                    activity.img_not_disturb_title.setVisibility(state ? View.VISIBLE : View.GONE);
                } else if (2 == index) {
                    state = group.getIsTop();
                    activity.deal_check_top_chat_mark = state;
                    activity.deal_StateChange(compoundButton, activity.deal_check_top_chat_mark, true);
                }
            }
        }
    }
}
