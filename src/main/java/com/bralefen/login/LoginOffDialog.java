/*
 * Wraps a CenterDialog that cannot be closed by tapping outside and shows the gF string formatted
 * with a uid. bindView reads uid when the view is bound, so callers set it before show, as
 * LoginAuthAct's initView does. Its single button closes the dialog.
 */
package com.bralefen.login;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bralefen.R;
import com.bralefen.yuewan.view.dialog.CenterDialog;

public class LoginOffDialog implements View.OnClickListener {

    private String uid;
    private CenterDialog dialog;
    private TextView messageView;

    private Context context;

    public LoginOffDialog(final FragmentActivity activity, FragmentManager fragmentManager) {
        context = activity;
        if (dialog == null) {
            dialog = CenterDialog.create(fragmentManager);
            dialog.setCancelOutside(false);
            dialog.setLayoutRes(R.layout.dc);
            dialog.setViewListener(new CenterDialog.ViewListener() {
                @Override
                public void bindView(View v) {
                    messageView = v.findViewById(R.id.lx);
                    // uid is read at bind time, so a value set after construction still appears.
                    messageView.setText(String.format(activity.getString(R.string.gF), uid));
                    v.findViewById(R.id.lt).setOnClickListener(LoginOffDialog.this);

                }
            });
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The only registered button, lt, just closes the dialog.
        dismiss();
    }
}
