/*
 * Turns a PK participant's numeric state into a status label and a win flag, and pushes both to a
 * text view and an avatar view. bindStatus gets the label and the flag through two separate
 * buildStatus calls, each running the same switch on the same state and writing its own log line.
 */
package com.bralefen.lashou.view;

import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.lashou.bean.LashouSubscriptPKBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

class PKStatusSetting {
    /**
     * Any null argument makes this a no-op, leaving both the text and the avatar tint unchanged.
     */
    static void bindStatus(PKSimpleDraweeView simpleDraweeView, TextView textView, LashouSubscriptPKBean.UserInformation userInformation) {
        if (simpleDraweeView == null || textView == null || userInformation == null) {
            return;
        }
        textView.setText(getStatusText(userInformation));
        simpleDraweeView.invalidateWinState(isWin(userInformation));
    }

    private static String getStatusText(LashouSubscriptPKBean.UserInformation userInformation) {
        PKStatus pkStatus = buildStatus(userInformation);
        return pkStatus.text;
    }

    static boolean isWin(LashouSubscriptPKBean.UserInformation userInformation) {
        // A null user counts as not won, so a PKSimpleDraweeView given this result draws grayed.
        if (userInformation == null) {
            return false;
        }
        PKStatus pkStatus = buildStatus(userInformation);
        return pkStatus.win;
    }

    private static PKStatus buildStatus(LashouSubscriptPKBean.UserInformation userInformation) {
        PKStatus pkStatus = new PKStatus();
        if (userInformation == null) {
            return pkStatus;
        }

        // Only state 1 gives win true. For example, state 2 gives win false and the lose string.
        // Any state outside 0 to 3 keeps the PKStatus defaults, win false and text null, and
        // setText(null) shows an empty label.
        switch (userInformation.state) {
            case 0:
                pkStatus.win = false;
                pkStatus.text = StringUtils.getString(R.string.lashou_ongoing);
                break;
            case 1:
                pkStatus.win = true;
                pkStatus.text = StringUtils.getString(R.string.lashou_win);
                break;
            case 2:
                pkStatus.win = false;
                pkStatus.text = StringUtils.getString(R.string.lashou_lose);
                break;
            case 3:
                pkStatus.win = false;
                pkStatus.text = StringUtils.getString(R.string.lashou_draw);
                break;
        }
        LivingLog.log("lsdev", "用户" + userInformation.nickname + "的状态是:" + userInformation.state + "对应结果是" + pkStatus.text);
        return pkStatus;
    }

    /**
     * The fields are private but still readable from the enclosing class, because this class is
     * nested inside it.
     */
    static class PKStatus {
        private boolean win;
        private String text;
    }
}
