/*
 * Wraps an AreaControllerView in a screen-wide dialog anchored to the bottom, built lazily on the
 * first show and reused afterwards; the view's close callback dismisses it.
 */
package com.bralefen.live.areacontroller;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class AreaControllerDialog implements AreaControllerView.CloseListener {

    private Dialog dialog;
    private AreaControllerView contentView;
    private Activity activity;

    public AreaControllerDialog(Activity activity) {
        this.activity = activity;
    }

    private void createContentView() {
        contentView = new AreaControllerView(activity);
        contentView.setCloseListener(this);
    }

    public void show() {
        if (contentView == null) {
            createContentView();
        }
        // Window size and gravity are set only when the dialog is first built; later shows reuse
        // those attributes.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.UserMiniDialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getScreenWidth();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        // A dialog already on screen is left alone; otherwise it is shown and the content view
        // refreshed after every show.
        if (!dialog.isShowing()) {
            dialog.show();
            contentView.refresh();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClose() {
        dismiss();
    }
}
