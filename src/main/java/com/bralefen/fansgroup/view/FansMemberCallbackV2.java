package com.bralefen.fansgroup.view;

/**
 * Told by the member sheet (FansDialogV2) when an operation on a member succeeded, and when the
 * sheet closes.
 */
public interface FansMemberCallbackV2 {

    void onOperate();

    void onClose();

    void onDismiss();
}
