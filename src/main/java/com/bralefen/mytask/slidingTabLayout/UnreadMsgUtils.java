/*
 * Sizes and labels an unread badge from a count. The badge's layout parameters must be
 * RelativeLayout.LayoutParams, or the cast throws.
 */
package com.bralefen.mytask.slidingTabLayout;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class UnreadMsgUtils {

    public static void setMsgCount(MsgView msgView, int unreadCount) {
        if (msgView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);

        // A count of zero or less shows an 8 dp dot with no text and no stroke.
        if (unreadCount <= 0) {
            //显示普通圆
            msgView.setStrokeWidth(0);
            msgView.setText("");
            lp.width = (int) (8 * dm.density);
            lp.height = (int) (8 * dm.density);
            msgView.setLayoutParams(lp);
        } else {
            lp.height = (int) (18 * dm.density);
            // Counts 1 to 9 fit an 18 dp circle, 10 to 99 wrap the text with 6 dp padding on each
            // side, and 100 or more show 99+.
            if (0 < unreadCount && unreadCount < 10) {//圆
                lp.width = (int) (18 * dm.density);
                msgView.setText(unreadCount + "");
            } else if (9 < unreadCount && unreadCount < 100) {//胶囊
                // -2 is LayoutParams.WRAP_CONTENT, so the width grows with the text.
                lp.width = -2;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(unreadCount + "");
            } else {//加号
                lp.width = -2;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);
        }
    }

    /**
     * size is in px and sets both width and height.
     */
    public static void setMsgSize(MsgView msgView, int size) {
        if (msgView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        msgView.setLayoutParams(lp);
    }

}
