/*
 * Wraps a CenterDialog that cannot be closed by tapping outside and shows the aK string formatted
 * with a uid and a destroy time. bindView reads both fields when the view is bound, so callers set
 * them through setUidAndDestroyTime before show, as LoginAuthAct does. Of its two buttons, one
 * opens AccountRestoreAct.
 */
package com.bralefen.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bralefen.R;
import com.bralefen.yuewan.view.dialog.CenterDialog;

public class LoginFailDialog implements View.OnClickListener {

    private CenterDialog dialog;
    private TextView messageView;
    private String uid;
    private String destroyTime;
    private Context context;

    public LoginFailDialog(final FragmentActivity activity, FragmentManager fragmentManager) {
        context = activity;
        if (dialog == null) {
            dialog = CenterDialog.create(fragmentManager);
            dialog.setCancelOutside(false);//点击对话框外，（false不消失，true消失）
            dialog.setLayoutRes(R.layout.cF);
            dialog.setViewListener(new CenterDialog.ViewListener() {
                @Override
                public void bindView(View v) {
                    messageView = v.findViewById(R.id.lx);
                    // uid and destroyTime are read here, not in the constructor, so values set
                    // after construction still reach the message.
                    messageView.setText(String.format(activity.getString(R.string.aK), uid, destroyTime));
                    v.findViewById(R.id.lt).setOnClickListener(LoginFailDialog.this);
                    v.findViewById(R.id.lr).setOnClickListener(LoginFailDialog.this);

                }
            });
        }
    }

    public void setUidAndDestroyTime(String uid, String destroyTime) {
        this.uid = uid;
        this.destroyTime = destroyTime;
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
        // Only the lt button opens AccountRestoreAct; every click, lr included, then closes the
        // dialog.
        if (v.getId() == R.id.lt) {
            Intent intent = new Intent(context,AccountRestoreAct.class);
            context.startActivity(intent);
        }
        dismiss();
    }
}
