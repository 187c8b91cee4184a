package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.utils.StringUtils;

/**
 * Tells the invited user to get ready to go on the mic. The user accepts or declines; when the
 * countdown runs out the dialog accepts for them.
 */
public class LinkMicUpDialog extends Dialog implements View.OnClickListener {

    public interface OnLinkMicUpListener {
        void onAccept();

        void cancel();
    }

    private final TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLinkMicUpListener listener;
    private String message;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                accept();
            } else {
                updateMessage();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public LinkMicUpDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.link_mic_up_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) view.findViewById(R.id.link_mic_up_message);
        view.findViewById(R.id.link_mic_up_accept).setOnClickListener(this);
        view.findViewById(R.id.link_mic_up_cancel).setOnClickListener(this);
    }

    public void setOnLinkMicUpListener(OnLinkMicUpListener listener) {
        this.listener = listener;
    }

    /** Shows the request's message, or the default one, with seconds counting down. */
    public void showDialog(PRoomLinkBean linkBean, int seconds) {
        message = linkBean != null ? linkBean.toast : null;
        secondsLeft = seconds;
        handler.removeCallbacks(tick);
        updateMessage();
        show();
        handler.postDelayed(tick, 1000);
    }

    private void updateMessage() {
        if (TextUtils.isEmpty(message)) {
            messageView.setText(StringUtils.getString(R.string.link_mic_up_message, secondsLeft));
        } else {
            messageView.setText(message + " (" + secondsLeft + "s)");
        }
    }

    private void accept() {
        dismiss();
        if (listener != null) {
            listener.onAccept();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.link_mic_up_accept) {
            accept();
        } else if (v.getId() == R.id.link_mic_up_cancel) {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(tick);
        super.dismiss();
    }
}
