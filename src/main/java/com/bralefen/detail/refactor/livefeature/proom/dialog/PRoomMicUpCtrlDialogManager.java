/*
 * Shows a bottom dialog with three controls for a user on the mic: switch camera, mirror and
 * close. Each control is forwarded to the listener given to the latest show call. The dialog is
 * built on the first show and kept, and onDismiss drops it so that a later show builds a new one.
 * The class acts as its own click listener and dismiss listener.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

public class PRoomMicUpCtrlDialogManager implements DialogInterface.OnDismissListener, View.OnClickListener {
    public static final String TAG = "LianmaiCtrlDialogManager";
    private Dialog dialog;
    private View switchCameraView;
    private View mirrorView;
    private View closeView;
    private OnPRoomMicUPListener listener;


    public void show(Activity activity, OnPRoomMicUPListener listener, boolean upDown) {

        dismissDialog();

        // The listener is replaced on every call, so clicks on a reused dialog go to the newest
        // listener.
        this.listener = listener;

        if (dialog == null) {

            // Built only when no dialog is held. It is made cancelable, and its height comes from
            // a dimension resource rather than from the content.
            dialog = HJDialogBuilder.with(activity)
                    .setCancelable(true)
                    .setStyle(R.style.BottomShowDialog)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(activity.getResources().getDimensionPixelSize(R.dimen.link_mic_ctrl_height))
                    .build();

            dialog.setContentView(R.layout.proom_micup_ctrl);
            switchCameraView = dialog.findViewById(R.id.link_switch_camera);
            switchCameraView.setOnClickListener(this);

            mirrorView = dialog.findViewById(R.id.link_ctrl_mirror);
            mirrorView.setOnClickListener(this);

            closeView = dialog.findViewById(R.id.link_ctrl_close);
            closeView.setOnClickListener(this);

            // Registering this class as the dismiss listener is what lets onDismiss clear the
            // field.
            dialog.setOnDismissListener(this);

        }

        LivingLog.e(TAG, "showDialog:isShowing:" + dialog.isShowing());

        // Avoids calling show on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    public void dismissDialog() {
        Utils.dismissDialog(dialog);
    }

    public boolean isShowing() {
        return Utils.isDialogShowing(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the reference makes the next show build a new dialog for the activity passed
        // then. A dialog that was shown again before this callback ran is kept.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when no listener is set, and an id that is not listed does
        // nothing.
        switch (v.getId()) {
            case R.id.link_switch_camera:
                if (listener == null) {
                    return;
                }
                listener.onSwitchCamera();
                break;
            case R.id.link_ctrl_mirror:
                if (listener == null) {
                    return;
                }
                listener.onMirror();
                break;
            case R.id.link_ctrl_close:
                if (listener == null) {
                    return;
                }
                listener.onClose();
                break;


        }

    }

    /**
     * Receives one callback per control, called from onClick.
     */
    public interface OnPRoomMicUPListener {
        void onSwitchCamera();
        void onMirror();
        void onClose();
    }

}
