package com.bralefen.main.liveroomkeybroaddialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.views.emojiedit.EditInputView;

/**
 * The window that holds a live room's comment input over the room, at the bottom, with the
 * keyboard open; the room stays visible behind it.
 */
public class LiveRoomKeyBroadDialog extends Dialog {

    private final EditInputView inputView;

    public LiveRoomKeyBroadDialog(Activity activity, EditInputView inputView) {
        super(activity);
        this.inputView = inputView;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows the input's panel, put into this window the first time.
     */
    public void showPanel() {
        View panel = inputView.getmKeyBroadMatchingSupporterLayout();
        if (panel != null && panel.getParent() == null) {
            setContentView(panel);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!isShowing()) {
            show();
        }
    }
}
