package com.bralefen.main.forceUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.upgrade.UpgradeInfo;

/**
 * Tells of a new version and opens its download. A forced update cannot be put off: the dialog
 * has no later button and does not close on back.
 */
public class ForceUpdateDialogFragment extends DialogFragment {

    private static final String TAG = "ForceUpdateDialog";

    private Activity activity;
    private UpgradeInfo upgradeInfo;

    public static ForceUpdateDialogFragment newInstance(Activity activity) {
        ForceUpdateDialogFragment fragment = new ForceUpdateDialogFragment();
        fragment.activity = activity;
        return fragment;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || upgradeInfo == null) {
            return;
        }
        setCancelable(!upgradeInfo.getForced());
        show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(upgradeInfo.title) ? "发现新版本 " + upgradeInfo.versionName : upgradeInfo.title)
                .setMessage(upgradeInfo.getMessage())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownload();
                    }
                });
        if (!upgradeInfo.getForced()) {
            builder.setNegativeButton("以后再说", null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (upgradeInfo.getForced()) {
            // A forced dialog stays after its button opened the download.
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDownload();
                }
            });
        }
    }

    private void openDownload() {
        if (TextUtils.isEmpty(upgradeInfo.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeInfo.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }
}
