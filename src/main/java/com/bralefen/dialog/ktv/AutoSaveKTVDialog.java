/*
 * Bottom-anchored, full-width dialog whose single button counts down from five seconds and closes
 * the dialog at zero. Tapping the button calls AutoSaveListener.onAutoSave and closes; letting the
 * count expire closes without calling it. The countdown is a chain of delayed MSG_COUNTDOWN
 * messages on a WeakHandler, and each tick schedules the next.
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

public class AutoSaveKTVDialog extends Dialog implements View.OnClickListener, WeakHandler.IHandler {

    private static final int MSG_COUNTDOWN = 1001;
    private static final int COUNTDOWN_INTERVAL_MS = 1000;
    private static final int COUNTDOWN_SECONDS = 5;

    public interface AutoSaveListener {
        void onAutoSave();
    }

    private Context context;
    private View contentView;
    private TextView confirmButton;
    private WeakHandler handler = new WeakHandler(this);
    private int remainingSeconds = COUNTDOWN_SECONDS;

    private AutoSaveListener listener;

    /**
     * Window gravity and size are set after the content is inflated: the width spans the screen
     * and the height wraps the content.
     */
    public AutoSaveKTVDialog(Context context) {
        super(context, R.style.UserMiniDialog);
        this.context = context;
        initView();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(DisplayUtils.getScreenWidth(), LayoutParams.WRAP_CONTENT);
    }
    
    public void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_save_ktv, null);
        setContentView(contentView);

        confirmButton = (TextView) contentView.findViewById(R.id.auto_save_ktv_btn);
        confirmButton.setOnClickListener(this);
        int textColor = context.getResources().getColor(R.color.text_pink_bingbing);
        confirmButton.setTextColor(textColor);
    }

    public void setAutoSaveListener(AutoSaveListener listener) {
        this.listener = listener;
    }

    /**
     * Restores the count and removes any pending tick before posting the first one, so showing
     * again restarts at five instead of running two chains.
     */
    @Override
    public void show() {
        super.show();
        confirmButton.setText(StringUtils.getString(R.string.dialog_confirm5s, new Object[0]));
        remainingSeconds = COUNTDOWN_SECONDS;
        handler.removeMessages(MSG_COUNTDOWN);
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.auto_save_ktv_btn) {
            if (listener != null) {
                listener.onAutoSave();
            }
            dismiss();
        }
    }

    /**
     * Each tick decrements before relabelling, so the labels read 4, 3, 2, 1, 0. Example: shown at
     * t=0, the fifth tick at about 5s shows 0, stops the chain and dismisses.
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
                dismiss();
            }
        }
    }
}
