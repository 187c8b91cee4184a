/*
 * Dialog in the UserMiniDialog style whose window is stretched to match its parent in both
 * directions and pinned to the bottom.
 */
package com.bralefen.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;

public class BottomShowDialogHolder extends CustomBaseDialog {

    public BottomShowDialogHolder(Context context) {
        super(context, R.style.UserMiniDialog);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Without a window, the style's default layout stays in place.
        if (getWindow() == null) {
            return;
        }
        // full-screen window anchored to the bottom
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A zero y offset keeps the window flush with the bottom edge.
        params.y = 0;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
    }
}
