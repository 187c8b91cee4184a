package com.bralefen.teenager;

import android.content.Intent;
import android.view.View;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bralefen.R;
import com.bralefen.yuewan.view.dialog.CenterDialog;

/**
 * Tells about teen mode on the home. One button opens TeenagerIntroduceActivity, the other closes
 * the tip; either way the listener hears onDismiss, so the home's dialog chain goes on.
 */
public class TeenagerTipDialog implements View.OnClickListener {

    private final FragmentActivity activity;
    private final CenterDialog.OnClickCenterListener listener;
    private CenterDialog dialog;

    public TeenagerTipDialog(FragmentActivity activity, FragmentManager fragmentManager, CenterDialog.OnClickCenterListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = CenterDialog.create(fragmentManager);
        dialog.setCancelOutside(false);
        dialog.setLayoutRes(R.layout.dialog_teenager_tip);
        dialog.setViewListener(new CenterDialog.ViewListener() {
            @Override
            public void bindView(View v) {
                v.findViewById(R.id.teen_tip_open).setOnClickListener(TeenagerTipDialog.this);
                v.findViewById(R.id.teen_tip_known).setOnClickListener(TeenagerTipDialog.this);
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == R.id.teen_tip_open) {
            activity.startActivity(new Intent(activity, TeenagerIntroduceActivity.class));
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
