/*
 * Bottom-anchored, full-width tip dialog whose single button counts down five seconds and then
 * closes the dialog. Tapping calls AutoStopListener.onAutoStop and closes; expiry closes without
 * calling it. Ticks are delayed MSG_COUNTDOWN messages on a WeakHandler, each scheduling the next,
 * and both close paths dismiss only while the dialog is still showing.
 */
package com.bralefen.dialog.ktv;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

public class DialogMVStopTips extends Dialog implements View.OnClickListener, WeakHandler.IHandler {

    private static final int MSG_COUNTDOWN = 1001;
    private static final int COUNTDOWN_INTERVAL_MS = 1000;
    private static final int COUNTDOWN_SECONDS = 5;

    public interface AutoStopListener {
        void onAutoStop();
    }

    private Context context;
    private View contentView;
    private TextView confirmButton;
    private WeakHandler handler = new WeakHandler(this);
    private int remainingSeconds = COUNTDOWN_SECONDS;

    private AutoStopListener listener;

    public DialogMVStopTips(Context context) {
        super(context, R.style.UserMiniDialog);
        this.context = context;
        initView();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(DisplayUtils.getScreenWidth(), LayoutParams.WRAP_CONTENT);
    }
    
    public void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_stop_ktv, null);
        setContentView(contentView);

        // The button is looked up by auto_save_ktv_btn inside dialog_stop_ktv, and onClick matches
        // the same id, so the layout and this class must agree on it.
        confirmButton = (TextView) contentView.findViewById(R.id.auto_save_ktv_btn);
        confirmButton.setOnClickListener(this);
        int textColor = context.getResources().getColor(R.color.text_pink_bingbing);
        confirmButton.setTextColor(textColor);
    }

    public void setAutoStopListener(AutoStopListener listener) {
        this.listener = listener;
    }

    /**
     * The count goes back to five and any pending tick is dropped before the first is posted, so a
     * repeated show restarts the countdown cleanly.
     */
    @Override
    public void show() {
        super.show();
        confirmButton.setText(StringUtils.getString(R.string.dialog_confirm5s,new Object[0]));
        remainingSeconds = COUNTDOWN_SECONDS;
        handler.removeMessages(MSG_COUNTDOWN);
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.auto_save_ktv_btn) {
            if (listener != null) {
                listener.onAutoStop();
            }
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Decrement comes before the relabel, giving labels 4 down to 0. At zero the chain stops, and
     * the isShowing guard avoids dismissing a dialog that was already closed by a tap.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_COUNTDOWN) {
            remainingSeconds--;
            confirmButton.setText(StringUtils.getString(R.string.dialog_confirm_times, new Object[]{remainingSeconds + ""}));
            if (remainingSeconds > 0) {
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
            } else {
                handler.removeMessages(MSG_COUNTDOWN);
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    }
}
