/*
 * Groups the four bar cheers dialogs so callers work with a single object that holds one instance
 * of each dialog. Each dialog is created on first use and then kept, so later calls reuse the same
 * fragment on the same FragmentManager. Each show call first replaces that dialog's listener and
 * then shows it. showClinkedGlasses can close both cheer dialogs before the celebration plays, and
 * dismissAll closes every dialog created so far while keeping the instances for reuse.
 */
package com.bralefen.bar.widget.cheers;

import android.support.v4.app.FragmentManager;

import com.bralefen.bar.bean.BarConfig;

/**
 * 干杯相关弹窗组合类
 */

public class BarCheersGroup {

    /**
     * Set once in the constructor and passed to every showDialog or show call, so all four dialogs
     * live in the same fragment manager.
     */
    private FragmentManager fragmentManager;

    private CheersDialog cheersDialog;

    private CheersReceiverDialog receiverDialog;

    private ClinkedGlassesDialog clinkedGlassesDialog;

    private InviteDrinkDialog inviteDrinkDialog;

    public BarCheersGroup(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * The listener is replaced on every call, so a listener passed earlier gets no more callbacks.
     * If the reused dialog is still added, CheersDialog refreshes its invite id and restarts its
     * countdown instead of adding a new fragment.
     */
    public void showCheers(String inviteId, boolean showCamera, CheersDialog.CheerListener listener) {
        if (cheersDialog == null) {
            cheersDialog = new CheersDialog();
        }
        cheersDialog.setListener(listener);
        cheersDialog.showDialog(fragmentManager, inviteId, showCamera);
    }

    public void showReceiverCheers(String inviteId, boolean showCamera, CheersReceiverDialog.ReceiverCheerListener listener) {
        if (receiverDialog == null) {
            receiverDialog = new CheersReceiverDialog();
        }
        receiverDialog.setListener(listener);
        receiverDialog.showDialog(fragmentManager, inviteId, showCamera);
    }

    public void showClinkedGlasses(boolean fadeOutCheers) {
        // With fadeOutCheers false, any open sender or receiver dialog stays on screen beneath the
        // celebration.
        if (fadeOutCheers) {
            if (cheersDialog != null) {
                cheersDialog.closeDialog();
            }
            if (receiverDialog != null) {
                receiverDialog.closeDialog();
            }
        }
        if (clinkedGlassesDialog == null) {
            clinkedGlassesDialog = new ClinkedGlassesDialog();
        }
        clinkedGlassesDialog.showDialog(fragmentManager);
    }

    public void showInviteDrink(BarConfig.Wine wine, String anchorId, InviteDrinkDialog.DrinkListener listener) {
        if (inviteDrinkDialog == null) {
            inviteDrinkDialog = new InviteDrinkDialog();
        }
        inviteDrinkDialog.setDrinkListener(listener);
        inviteDrinkDialog.show(fragmentManager, wine, anchorId);
    }

    /**
     * Dialogs that were never created are null and skipped. The instances are kept, so a later
     * show call reuses them.
     */
    public void dismissAll() {
        if (cheersDialog != null) {
            cheersDialog.dismissDialog();
        }
        if (receiverDialog != null) {
            receiverDialog.dismissDialog();
        }
        if (clinkedGlassesDialog != null) {
            clinkedGlassesDialog.stopAndDismiss();
        }
        if (inviteDrinkDialog != null) {
            inviteDrinkDialog.dismissDialog();
        }
    }
}
