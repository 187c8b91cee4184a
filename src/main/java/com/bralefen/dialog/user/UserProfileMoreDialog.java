package com.bralefen.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;

/**
 * The profile card's "more" sheet: block or unblock the user, report the user.
 */
public class UserProfileMoreDialog extends Dialog implements View.OnClickListener {

    private final TextView blackView;
    private DialogClickListener dialogClickListener;

    public UserProfileMoreDialog(Context context) {
        super(context, R.style.dF);
        setContentView(R.layout.dialog_user_profile_more);
        blackView = (TextView) findViewById(R.id.profile_more_black);
        blackView.setOnClickListener(this);
        findViewById(R.id.profile_more_report).setOnClickListener(this);
        findViewById(R.id.profile_more_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    public void setDialogClickListener(DialogClickListener listener) {
        dialogClickListener = listener;
    }

    /**
     * A blacklisted user is offered unblocking instead.
     */
    public void setBlacklisted(boolean blacklisted) {
        blackView.setText(blacklisted ? R.string.profile_more_unblack : R.string.profile_more_black);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_more_cancel) {
            dismiss();
        } else if (dialogClickListener == null) {
            return;
        } else if (id == R.id.profile_more_black) {
            dialogClickListener.onBlackClick();
        } else if (id == R.id.profile_more_report) {
            dialogClickListener.onReportClick();
        }
    }

    public interface DialogClickListener {
        void onBlackClick();

        void onReportClick();
    }
}
