package com.bralefen.main.forceUpdate;

import android.app.Activity;
import android.view.View;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.welcome.video.PrivacyConfirmShowManager;

/**
 * Asked after the privacy tip was rejected once. It closes only on agreement: disagreeing leaves
 * it showing for when the user comes back.
 */
public class PrivacySecondTipDialog extends CustomDialogNew {

    private MyListener listener;

    public PrivacySecondTipDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setTitleText("温馨提示");
        setMessageText("您需要同意用户协议与隐私政策才能继续使用，若不同意，您可以浏览页面内容");
        setOkText("同意并继续");
        setCancelText("仍不同意");
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            PrivacyConfirmShowManager.INSTANCE.markConfirmRequested();
            dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        } else if (v == cancelButton && listener != null) {
            listener.onDisagree();
        }
    }

    public interface MyListener {
        void onAgree();

        void onDisagree();
    }
}
