/*
 * Shows the link control panel either as a bottom dialog in portrait or as a side popup in
 * landscape, each wrapping a LianmaiCtrlView wired to the caller's callback. showDialog closes any
 * open panel before showing the one for the current orientation, dismissDialogs closes both, and
 * isAnyShowing reports whether either is up. The manager listens for both panels' dismissal, and
 * onDismiss drops the reference of whichever closed. The portrait panel is rebuilt on every call,
 * while the landscape one is built once and reused until dismissed.
 */
package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.dialog.LianmaiCtrlSidebar;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.linkapp.view.LianmaiCtrlView;

/**
 * 连麦管理对话框，连麦时开始管理控制使用
 */
public class LianmaiCtrlDialogManager implements DialogInterface.OnDismissListener {
    private LianmaiCtrlSidebar landscapeSidebar;
    private Dialog portraitDialog;
    private LianmaiCtrlView ctrlView;
    public static final String TAG = "LianmaiCtrlDialogManager";


    public void showDialog(final Activity context, LianmaiCtrlCallback callback, boolean isLandscape, boolean effectsEnabled, boolean bglEnable) {
        LivingLog.e(TAG, "showDialog:isLandscape:" + isLandscape);

        if (!isLandscape) {
            // Closes whichever surface is open so the portrait and landscape surfaces never show
            // together. The portrait reference is replaced here because the dialog's dismiss callback
            // arrives later, so each build uses the callback and effectsEnabled from its own call.
            dismissDialogs();
            portraitDialog = HJDialogBuilder.newBuilder(context).setCancelable(true).setStyle(R.style.BottomShowDialog)
                    .setGravity(Gravity.BOTTOM).setWidth(LinearLayout.LayoutParams.MATCH_PARENT).
                            setHeight(context.getResources().getDimensionPixelSize(R.dimen.link_port_ctrl_height)).build();
            // Stored in the field so that setControlsEnabled below reaches the view just built.
            ctrlView = new LianmaiCtrlView(effectsEnabled);
            ctrlView.inflate(context, R.layout.lianmai_ctrl);
            ctrlView.setCallback(callback);
            portraitDialog.setContentView(ctrlView.getContentView());
            portraitDialog.setOnDismissListener(this);

            // bglEnable is applied on every call, to the portrait view just built.
            if (ctrlView != null) {
                ctrlView.setControlsEnabled(bglEnable);
            }

            LivingLog.e(TAG, "showDialog:isShowing:" + portraitDialog.isShowing());
            if (!portraitDialog.isShowing()) {
                portraitDialog.show();
            }

        } else {
            dismissDialogs();
            // Built only when no sidebar is held, so the building call's callback and
            // effectsEnabled stay in use until the dismiss listener clears the reference.
            // bglEnable is not applied to this view.
            if (landscapeSidebar == null) {
                landscapeSidebar = new LianmaiCtrlSidebar(context);
                LianmaiCtrlView ctrlView = new LianmaiCtrlView(effectsEnabled);
                ctrlView.inflate(context, R.layout.lianmai_ctrl_land);
                ctrlView.setCallback(callback);
                landscapeSidebar.setContentView(ctrlView.getContentView());

                landscapeSidebar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // A PopupWindow supplies no DialogInterface, so null marks the landscape
                        // sidebar for onDismiss.
                        LianmaiCtrlDialogManager.this.onDismiss(null);
                    }
                });
            }

            LivingLog.e(TAG, "showDialog:isShowing:" + landscapeSidebar.isShowing());
            if (!landscapeSidebar.isShowing()) {
                landscapeSidebar.show();
            }

        }
    }

    /**
     * Closes both panels through the Utils helpers; the fields are cleared only by onDismiss.
     */
    public void dismissDialogs() {
        Utils.dismissDialog(portraitDialog);
        Utils.dismissPopup(landscapeSidebar);
    }

    /**
     * True when either the portrait dialog or the landscape sidebar is showing.
     */
    public boolean isAnyShowing() {
        return Utils.isDialogShowing(portraitDialog) || Utils.isPopupShowing(landscapeSidebar);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clears the reference of the dismissed surface so the next showDialog builds fresh views.
        if (dialogInterface == null) {
            landscapeSidebar = null;
        } else if (dialogInterface == portraitDialog) {
            portraitDialog = null;
        }
    }
}
