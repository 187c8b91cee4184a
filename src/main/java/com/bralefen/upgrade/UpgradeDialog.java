/*
 * A plain upgrade dialog whose layout resource is chosen by the caller, with setters for a title,
 * message, note and tip. Each setter writes only to a view field that is not null. The note and
 * tip are put into string resources through StringUtils. A back press reports to an optional
 * DismissListener before the usual dialog handling.
 */
package com.bralefen.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

public class UpgradeDialog extends Dialog {

    private Context context;
    private int layoutRes;

    private TextView titleView;
    private TextView messageView;

    private TextView noteView;
    private TextView tipView;

    private DismissListener dismissListener = null;

    public UpgradeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UpgradeDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public UpgradeDialog(Context context, int themeResId, int layoutRes) {
        super(context, themeResId);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout resource of 0, which the one-argument constructor leaves in place, means no
        // content view is set.
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setNote(String note) {
        if (noteView != null) {
            // The note is passed as the argument of a string resource rather than shown as given.
            noteView.setText(StringUtils.getString(R.string.mS, note));
        }
    }

    public void setTip(String tip) {
        if (tipView != null) {
            // The tip is put into its own string resource in the same way as the note.
            tipView.setText(StringUtils.getString(R.string.fJ, tip));
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {

        void onDismiss(Object o);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The listener is told first, with a null argument, and the default handling, which closes
        // the dialog, runs after it.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
        super.onBackPressed();
    }

}
