package com.bralefen.main.forceUpdate;

import android.app.Activity;

import com.bralefen.R;
import com.bralefen.cover.CoverActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.user.AgreementTextUtils;
import com.bralefen.welcome.video.PrivacyConfirmShowManager;

/**
 * The privacy consent asked before anything else starts. Agreeing is stored, so the tip is not
 * asked again; disagreeing marks the rejection, so the next launch asks through the second tip.
 */
public class PrivacyTipDialog extends CustomDialogNew {

    private MyListener listener;

    public PrivacyTipDialog(Activity activity) {
        this(activity, false);
    }

    public PrivacyTipDialog(final Activity activity, boolean highlightButtons) {
        super(activity, highlightButtons);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setTitleText("用户协议与隐私政策");
        // The message view is shown by setMessageText, then the agreement links are added to it.
        String message = "欢迎使用！我们非常重视您的个人信息和隐私保护，请您在使用前仔细阅读";
        setMessageText(message);
        AgreementTextUtils.applyAgreementWithPrefix(activity, messageView, message,
                activity.getResources().getColor(R.color.gk));
        setOkText("同意");
        setCancelText("不同意");
        setDismissListener(new DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                PrivacyConfirmShowManager.INSTANCE.markConfirmRequested();
                if (listener != null) {
                    listener.onAgree();
                }
            }

            @Override
            public void onClickCancel() {
                if (listener != null) {
                    listener.onDisagree();
                }
                CoverActivity.sPrivacyRejected = true;
            }
        });
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    public interface MyListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * Posted when the launch info has stored a new privacy dialog type.
     */
    public static class PrivacyRefreshEvent {
    }
}
