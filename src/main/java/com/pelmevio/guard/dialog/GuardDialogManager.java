/*
 * Shows two full-screen dialogs over one Context: one hosts a GuardOpenView, the other a
 * GuardInfoView. Each show method first checks network availability. It then dismisses the dialog
 * it is about to replace, builds a new Dialog around a fresh view and wires the view's callbacks
 * back into this manager. The two dialogs can chain: a successful open may lead to the info
 * dialog, and a guard click in the info dialog leads back to the open dialog. The optional
 * listener hears onCreate after an open succeeds and onDestroy after a stop succeeds. release must
 * be the last call, since it drops the Context every show method builds with.
 */
package com.pelmevio.guard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpUtils;
import com.bralefen.utils.ToastUtils;
import com.pelmevio.guard.view.GuardInfoView;
import com.pelmevio.guard.view.GuardOpenView;

public class GuardDialogManager {
    private Context context;

    /**
     * Each field holds the most recent dialog of its kind; every show call replaces it, and
     * release sets both back to null.
     */
    public Dialog openDialog, infoDialog;
    private OnGuardDialogManagerListener listener = null;

    public GuardDialogManager(Context context) {
        this.context = context;
    }

    public void dismissAll() {
        dismissOpenDialog();
        dismissInfoDialog();
    }

    public void dismissOpenDialog() {
        if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
    }

    public void dismissInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing())
            infoDialog.dismiss();
    }

    public void showOpenDialog(final String anchorId, final String anchorNickname, final String anchorAvatar, final boolean showInfoAfterOpen) {
        // With no network, a toast is shown and the method returns before touching openDialog, so
        // any open dialog already on screen stays up.
        if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
            ToastUtils.showToastRes(AppEnv.getContext(), R.string.jO);
            return;
        }
        // The old dialog is dismissed before the field is overwritten; otherwise it would stay on
        // screen with nothing left to dismiss it.
        if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
        openDialog = new Dialog(context, R.style.hf);
        openDialog.setCanceledOnTouchOutside(true);

        GuardOpenView view = new GuardOpenView(context);
        view.setGuardInfo(anchorId, anchorNickname, anchorAvatar, showInfoAfterOpen);
        view.setOnGuardOpenListener(new GuardOpenView.OnGuardOpenListener() {
            @Override
            public void onRechargeClick() {
                dismissOpenDialog();
            }

            @Override
            public void onOpenSuccess() {

                // The listener fires before this dialog closes and before the info dialog is
                // built, so it sees the open event first.
                if (listener!=null) listener.onCreate();
                dismissOpenDialog();
                // The flag is captured from the show call, so a dialog opened from the info dialog
                // (flag true) returns to a freshly built info dialog after success.
                if (showInfoAfterOpen) {
                    showInfoDialog(anchorId, anchorNickname, anchorAvatar);
                }
            }
        });
        openDialog.setContentView(view);
        openDialog.show();
        // Full-screen layout is applied after show, and only when the window exists.
        if (openDialog.getWindow() != null)
            openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showInfoDialog(final String anchorId, final String anchorNickname, final String anchorAvatar) {

        if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
            ToastUtils.showToastRes(AppEnv.getContext(), R.string.jO);
            return;
        }

        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        infoDialog = new Dialog(context, R.style.hf);
        infoDialog.setCanceledOnTouchOutside(true);
        GuardInfoView view = new GuardInfoView(context);
        view.bind(anchorId, anchorNickname, anchorAvatar);
        view.setOnGuardInfoListener(new GuardInfoView.OnGuardInfoListener() {
            @Override
            public void onOpenClick() {
                dismissInfoDialog();
            }

            @Override
            public void onStopSuccess() {
                // The dialog is closed before the listener is told that the guard stopped.
                dismissInfoDialog();
                if (listener!=null) listener.onDestroy();
            }

            @Override
            public void onGuardClick(String anchorId, String anchorNickname, String anchorAvatar) {
                // The info dialog is not dismissed here, so both dialogs can be up at once; a
                // later successful open rebuilds the info dialog, and showInfoDialog dismisses the
                // old one first.
                showOpenDialog(anchorId, anchorNickname, anchorAvatar, true);
            }
        });
        infoDialog.setContentView(view);
        infoDialog.show();
        if (infoDialog.getWindow() != null)
            infoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setListener(OnGuardDialogManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses first while the references still exist, then clears them so the dialogs and the
     * Context can be collected.
     */
    public void release() {
        dismissAll();
        context = null;
        openDialog = null;
        infoDialog=null;
    }

    public interface OnGuardDialogManagerListener {
        void onCreate();

        void onDestroy();
    }

}
