/*
 * Walks the receiver of a cheer through three steps inside one full-screen, non-cancelable dialog,
 * all driven by one 60-second countdown. In step 1 the receiver has 20 seconds to accept the link,
 * or the dialog rejects with step 1. Tapping accept moves to step 2, where the same countdown
 * keeps running on the accept button. A second accept tap, or the end of the countdown, sends the
 * accept request. Server success moves to step 3, a waiting state. Failure or rejection tells the
 * listener which step was reached and then dismisses the dialog.
 */
package com.bralefen.bar.widget.cheers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/*
 * 接收方干杯弹窗
 */
public class CheersReceiverDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "CheersReceiverDialog";

    private static final String EXTRA_INVITE_ID = "extra_inviteid";
    private static final String EXTRA_SHOW_CAMERA = "extra_show_camera";

    public interface ReceiverCheerListener {
        void onAccept();

        void onStepRejected(int step);

        void onClose();
    }

    /**
     * Length of the whole countdown in seconds.
     */
    private static final int TOTAL_SECONDS = 60;

    /**
     * Step 1 ends when the countdown reaches this value, so the step lasts 60 - 40 = 20 seconds.
     */
    private static final int SPLIT_SECONDS = 40;

    public ReceiverCheerListener listener;

    private String inviteId;

    private boolean showCamera;

    private ConstraintLayout rootView;

    private TextView titleView;

    private TextView descView;

    private TextView rejectButton;

    private TextView acceptButton;

    private boolean accepted = false;

    /**
     * Set by dismissDialog and cleared in onCreate. A network result that arrives after a dismiss
     * is ignored.
     */
    private boolean dismissed = false;

    /**
     * Current step, 1, 2 or 3. It decides what onTick updates, what the accept tap does and which
     * step a rejection reports.
     */
    private int step = 1;

    private CountDownTimer countDownTimer;

    /**
     * The last tick's value, so that showStepTwo can show the count at once instead of waiting for
     * the next tick.
     */
    private int remainingSeconds = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        Bundle bundle = getArguments();
        // showDialog must have set the arguments first, because getArguments is otherwise null.
        inviteId = bundle.getString(EXTRA_INVITE_ID);
        showCamera = bundle.getBoolean(EXTRA_SHOW_CAMERA);
        accepted = false;
        dismissed = false;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled by a back press or an outside touch. It closes only
            // through the buttons, the countdown or dismissDialog.
            dialog.setCancelable(false);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(dialogParams);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that ticks no longer touch destroyed views.
        cancelCountDown();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bar_cheer_layout, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Step 1 text is set before the timer starts, so the reject button shows 20 before the
        // first tick.
        showStepOne();

        startCountDown();
    }

    private void initViews(View view) {
        rootView = view.findViewById(R.id.bar_cheer_root_view);
        titleView = view.findViewById(R.id.bar_cheer_title);
        descView = view.findViewById(R.id.bar_cheer_desc);
        rejectButton = view.findViewById(R.id.bar_cheer_reject);
        acceptButton = view.findViewById(R.id.bar_cheer_accept);

        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        view.findViewById(R.id.bar_cheer_dialog_close).setOnClickListener(this);
    }

    private void startCountDown() {
        cancelCountDown();
        countDownTimer = new CountDownTimer(TOTAL_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 54000 ms gives 54 seconds, and in step 1 the reject button then
                // shows 54 - 40 = 14.
                int seconds = (int)millisUntilFinished / 1000;
                remainingSeconds = seconds;
                if (step == 1) {
                    if (rejectButton != null) {
                        rejectButton.setText(StringUtils.getAppString(R.string.bar_receiver_cheer_time, seconds - SPLIT_SECONDS));
                    }
                    // When 40 seconds remain and step 1 is still showing, the dialog rejects with
                    // step 1 and dismisses, which cancels the timer. As a result, onFinish is only
                    // reached after leaving step 1.
                    if (seconds <= SPLIT_SECONDS) {
                        onStepRejected(1);
                    }
                } else {
                    if (acceptButton != null) {
                        acceptButton.setText(StringUtils.getAppString(R.string.bar_cheer_time, seconds));
                    }
                }
            }

            @Override
            public void onFinish() {
                sendAccept();
            }
        };
        countDownTimer.start();
    }

    private void showStepOne() {
        step = 1;
        if (rejectButton != null) {
            // Shows 60 - 40 = 20 before the first tick.
            rejectButton.setText(StringUtils.getAppString(R.string.bar_receiver_cheer_time, TOTAL_SECONDS - SPLIT_SECONDS));
            rejectButton.setVisibility(View.VISIBLE);
        }
        if (acceptButton != null) {
            acceptButton.setText(R.string.bar_receiver_cheer_accept);
            acceptButton.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(R.string.bar_cheer_link_title);
        }
        if (descView != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(showCamera ? R.string.bar_cheer_link_desc : R.string.bar_cheer_link_desc_audio);
        }
    }

    /**
     * The timer is not restarted. If the user moves on with 50 seconds left, the button shows 50
     * and counts down to 0, where sendAccept runs.
     */
    private void showStepTwo() {
        step = 2;
        if (rejectButton != null) {
            rejectButton.setText(R.string.bar_cheer_reject);
            rejectButton.setVisibility(View.VISIBLE);
        }
        if (acceptButton != null) {
            acceptButton.setText(StringUtils.getAppString(R.string.bar_cheer_time, remainingSeconds));
            acceptButton.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(R.string.bar_cheer_title_receive);
            titleView.setVisibility(View.VISIBLE);
        }
        if (descView != null) {
            descView.setText(showCamera ? R.string.bar_cheer_desc_receive : R.string.bar_cheer_desc_receive_audio);
            descView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only from a successful accept. Both buttons are hidden, but they keep their place in
     * the layout.
     */
    private void showStepThree() {
        step = 3;
        if (rejectButton != null) {
            rejectButton.setVisibility(View.INVISIBLE);
        }
        if (acceptButton != null) {
            acceptButton.setVisibility(View.INVISIBLE);
        }
        if (titleView != null) {
            titleView.setText(R.string.bar_cheer_waiting);
        }
        if (descView != null) {
            descView.setVisibility(View.GONE);
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The listener is told which step the rejection came from. The logged event uses code 1
     * whatever the step.
     */
    protected void onStepRejected(int step) {
        if (listener != null) {
            listener.onStepRejected(step);
        }
        dismissDialog();

        EventAgentWrapper.onBarDrinkInvite(AppEnv.getAppContext(), UserUtils.getUid(), inviteId, 1);
    }

    private boolean inviting = false;

    /**
     * The inviting flag allows only one request at a time, so a second accept tap and the end of
     * the countdown cannot both send.
     */
    protected void sendAccept() {
        if (inviting) {
            return;
        }
        inviting = true;
        BarNetManager.acceptDrink(inviteId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                inviting = false;
                // A result that arrives after a detach or after dismissDialog causes no toast,
                // listener call or dismiss.
                if (isDetached() || dismissed) {
                    return;
                }
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), errmsg);
                }
                if (listener != null) {
                    // Reports the step that was current when the result arrived.
                    listener.onStepRejected(step);
                }
                dismissDialog();
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                inviting = false;
                if (isDetached() || dismissed) {
                    return;
                }
                // A null body or a non-zero errno is handled like a failure, with a fixed toast
                // text.
                if (baseBean == null || baseBean.errno != 0) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), "干杯失败");
                    if (listener != null) {
                        listener.onStepRejected(step);
                    }
                    dismissDialog();
                    return;
                }
                // The accepted flag lets the close button report onClose from here on.
                accepted = true;
                cancelCountDown();
                if (getDialog() != null && getDialog().isShowing()) {
                    showStepThree();
                }
            }
        });

        // Logged when the request is sent, whatever its result.
        EventAgentWrapper.onBarDrinkInvite(AppEnv.getAppContext(), UserUtils.getUid(), inviteId, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_cheer_accept:
                // The first accept tap sends nothing. It only moves to step 2 and reports
                // onAccept, and the accept request goes out on the next tap or when the countdown
                // ends.
                if (step == 1) {
                    showStepTwo();
                    if (listener != null) {
                        listener.onAccept();
                    }
                } else {
                    sendAccept();
                }
                break;
            case R.id.bar_cheer_reject:
                onStepRejected(step);
                break;
            case R.id.bar_cheer_dialog_close:
                // The close tap reports only after a confirmed accept and never dismisses the
                // dialog itself.
                if (accepted && listener != null) {
                    listener.onClose();
                }
                break;
        }
    }

    public void showDialog(FragmentManager fragemtnManager, String inviteId, boolean showCamera) {
        // Does nothing when there is no manager or when the invite id is null or empty.
        if (fragemtnManager == null || TextUtils.isEmpty(inviteId)) {
            return;
        }
        FragmentTransaction transaction = fragemtnManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INVITE_ID, inviteId);
        bundle.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
        // On a repeat call while the fragment is added, only inviteId and showCamera change. The
        // step, the running timer and the texts on screen stay as they were.
        if (!isAdded()) {
            setArguments(bundle);
            transaction.add(this, TAG);
        } else {
            this.inviteId = inviteId;
            this.showCamera = showCamera;
        }
        try {
            // Exceptions from the commit are printed and swallowed.
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        cancelCountDown();
        // The flag is set before dismissing, so a request still in flight is ignored when its
        // result arrives.
        dismissed = true;
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }

    public void closeDialog() {
        dismissDialog();
    }

    public void setListener(ReceiverCheerListener listener) {
        this.listener = listener;
    }
}
