/*
 * Asks the user whether to start another PK, as a bottom sheet in portrait or a right-hand sidebar
 * in landscape, and quits on its own after a 30-second countdown. The caller sets a listener and
 * calls setPendingValue, which arms the countdown. When the window attaches, startCountdown shows
 * 30 on the quit button, and the WeakHandler then sends MSG_COUNTDOWN once a second to
 * handleMessage. The again button passes the pending value to onAgain, and the quit button,
 * clicked by hand or by the timer, calls cancel; both dismiss the dialog and stop the countdown.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.WeakHandler;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.utils.StringUtils;

public class PkAgainDialog extends CustomBaseDialog implements WeakHandler.IHandler {

    public static final String TAG = "PkAgainDialog";
    private static final int MSG_COUNTDOWN = 111;
    private static final int COUNTDOWN_DELAY_MS = 1000;
    /**
     * Routes MSG_COUNTDOWN back to handleMessage on this dialog.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean landscape;
    private Button quitButton;
    private String pendingValue;
    private PkAgainListener listener;
    /**
     * Seconds left on the quit button: 30 until armed, counting down to 0, and -1 once the
     * countdown is cancelled or has run out.
     */
    private int countdownSeconds = 30;
    /**
     * Set by setPendingValue and cleared by startCountdown, so each value arms at most one start;
     * a value set after the window attaches waits for the next attach.
     */
    private boolean countdownPending = false;

    public PkAgainDialog(Context context, boolean landscape) {
        super(context, landscape ? R.style.UserMiniDialog_land : R.style.UserMiniDialog);
        this.landscape = landscape;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(landscape? R.layout.lianmai_pk_again_dialog_land : R.layout.lianmai_pk_again_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (landscape) {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.link_sidebar_width);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT;
        } else {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = getContext().getResources().getDimensionPixelSize(R.dimen.link_pk_again_dialog_height);
            params.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initViews();
    }

    protected void initViews() {
        PkDialogTopBar topBar = findViewById(R.id.top_bar);
        topBar.setCloseVisible(false);
        topBar.setBackVisible(false);
        topBar.setTitle(StringUtils.getString(R.string.link_prompt));

        quitButton = findViewById(R.id.btn_quit);
        quitButton.setOnClickListener(this);
        Button btnAgain = findViewById(R.id.btn_again);
        btnAgain.setOnClickListener(this);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A back press or outside-touch cancel notifies the listener only when the count
                // is 0 or -1; while 1 to 30 seconds remain, including before the countdown starts,
                // the listener is not told.
                if (listener != null && countdownSeconds < 1) {
                    listener.cancel();
                }
            }
        });
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        if (getWindow() == null) {
            return;
        }
        // Makes the window full width, content height and bottom-aligned; onCreate also writes
        // width, height and gravity for its own portrait or landscape layout.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(getWindow().getAttributes());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_quit:
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
                cancelCountdown();
                break;
            case R.id.btn_again:
                dismiss();
                if (listener != null) {
                    listener.onAgain(pendingValue);
                }
                cancelCountdown();
                break;
            default:
                break;
        }
    }

    private void startCountdown() {
        if (countdownPending) {
            // Restarts from 30, removing any queued tick first so that two timers never run at
            // once.
            countdownSeconds = 30;
            updateQuitText(countdownSeconds);
            handler.removeMessages(MSG_COUNTDOWN);
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_DELAY_MS);
            countdownPending = false;
        }
    }

    private void cancelCountdown() {
        countdownSeconds = -1;
        handler.removeMessages(MSG_COUNTDOWN);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCountdown();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_COUNTDOWN) {
            // Tick trace: 30 is shown at start, and each tick shows one less down to 0. The tick
            // after 0 makes the count -1 and clicks quit, about 31 seconds after the start.
            countdownSeconds--;
            if (countdownSeconds > -1) {
                updateQuitText(countdownSeconds);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_DELAY_MS);
            } else {
                handler.removeMessages(MSG_COUNTDOWN);
                quitButton.performClick();
            }
        }
    }

    private void updateQuitText(int count) {
        quitButton.setText(StringUtils.getString(R.string.link_pk_again_quit, count));
    }

    public void setListener(PkAgainListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setPendingValue(String pendingValue) {
        this.pendingValue = pendingValue;
        this.countdownPending = true;
    }

    public interface PkAgainListener {
        void cancel();
        void onAgain(String value);
    }

    public boolean hasCountdownLeft() {
        // True from construction, even before the countdown starts, until the count reaches 0;
        // false once quit, again or the timeout has set it to -1.
        return countdownSeconds > 0;
    }
}
