package com.bralefen.proom.page;

import android.app.Activity;
import android.view.View;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;

/**
 * Tips of the room page.
 */
public class ProomItemHelper {

    public interface OnProomListener {
        void onLeave();
    }

    /**
     * Tells the user the room is closed; the page is left when the tip is confirmed or closed.
     */
    public static void showLeaveTip(View pageView, Activity activity, final OnProomListener listener) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onLeave();
            }
            return;
        }
        CustomDialogNew dialog = TipDialogBuilder.create(activity).setTitle("").setContent("直播间已关闭").setPositiveText("确定")
                .setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        if (listener != null) {
                            listener.onLeave();
                        }
                    }

                    @Override
                    public void Trigger(Object o) {
                    }

                    @Override
                    public void onClickCancel() {
                        if (listener != null) {
                            listener.onLeave();
                        }
                    }
                }).build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
