/*
 * Shows a full-screen, non-cancelable invitation to cheer, with reject and accept buttons and a
 * 60-second countdown. If nobody taps before the countdown ends, it accepts on its own. Accepting
 * sends one network request at a time. On success the dialog stays open in a waiting state, and on
 * any failure it reports onReject and dismisses. The dialog must be opened through showDialog,
 * which supplies the arguments that onCreate reads. Calling showDialog again while the dialog is
 * added restarts the countdown for the new invite.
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

/**
 * 干杯弹窗（普通干杯）
 */
public class CheersDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "CheersDialog";

    public interface CheerListener {
        void onReject();

        void onClose();
    }

    /**
     * Argument keys that showDialog writes and onCreate reads back.
     */
    private static final String EXTRA_INVITE_ID = "extra_inviteid";
    private static final String EXTRA_SHOW_CAMERA = "extra_show_camera";

    public CheerListener listener;

    private String inviteId;

    private boolean showCamera;

    private ConstraintLayout rootView;

    private TextView titleView;

    private TextView descView;

    private TextView rejectButton;

    private TextView acceptButton;

    /**
     * True only after the server confirms the accept. Until then the close button does nothing.
     */
    private boolean accepted = false;

    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        Bundle bundle = getArguments();
        // getArguments is null unless showDialog set them, so showing this fragment any other way
        // fails here.
        inviteId = bundle.getString(EXTRA_INVITE_ID);
        showCamera = bundle.getBoolean(EXTRA_SHOW_CAMERA);
        accepted = false;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            // The dialog cannot be cancelled by a back press or an outside touch, so the only ways
            // out are the buttons, the countdown or dismissDialog. These settings are applied
            // before super.onStart shows the window.
            dialog.setCanceledOnTouchOutside(false);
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
        // Stops the timer so its ticks no longer write into views that are being destroyed.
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

        // The countdown starts only once the view exists, because onTick writes to acceptButton.
        startCountDown();
    }

    private void initViews(View view) {
        rootView = view.findViewById(R.id.bar_cheer_root_view);
        titleView = view.findViewById(R.id.bar_cheer_title);
        descView = view.findViewById(R.id.bar_cheer_desc);
        rejectButton = view.findViewById(R.id.bar_cheer_reject);
        acceptButton = view.findViewById(R.id.bar_cheer_accept);

        titleView.setText(R.string.bar_cheer_title);
        descView.setText(showCamera ? R.string.bar_cheer_desc : R.string.bar_cheer_desc_audio);
        descView.setVisibility(View.VISIBLE);

        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        view.findViewById(R.id.bar_cheer_dialog_close).setOnClickListener(this);
    }

    private void startCountDown() {
        cancelCountDown();

        // Runs for 60000 ms and ticks every 1000 ms. A tick at 59000 ms shows 59 on the accept
        // button. When the countdown finishes it calls accept, so staying silent counts as
        // accepting.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (acceptButton != null) {
                    acceptButton.setText(StringUtils.getAppString(R.string.bar_cheer_time, (int)millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                accept();
            }
        };
        countDownTimer.start();
    }

    /**
     * Safe to call repeatedly. Setting the field to null marks that no timer is running.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The listener is notified before the dismiss, and the event is logged with code 1, while
     * accept logs code 0.
     */
    protected void reject() {
        if (listener != null) {
            listener.onReject();
        }
        dismissDialog();

        EventAgentWrapper.onBarDrinkInvite(AppEnv.getAppContext(), UserUtils.getUid(), inviteId, 1);
    }

    /**
     * Blocks a second request while one is pending, for example when a tap and the end of the
     * countdown arrive together.
     */
    private boolean inviting = false;

    protected void accept() {
        if (inviting) {
            return;
        }
        inviting = true;
        // Only the completion callbacks below do work. onAsyncResponse is left empty.
        BarNetManager.acceptDrink(inviteId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                // The flag is cleared before the added check, so a later show can send again.
                inviting = false;
                // A result that arrives after the fragment has been removed causes no toast,
                // listener call or dismiss.
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), errmsg);
                }
                if (listener != null) {
                    listener.onReject();
                }
                dismissDialog();
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                inviting = false;
                if (!isAdded()) {
                    return;
                }
                // A null body or a non-zero errno is handled like a network failure, but with a
                // fixed toast text.
                if (baseBean == null || baseBean.errno != 0) {
                    ToastUtils.showToastText(AppEnv.getAppContext(), "干杯失败");
                    if (listener != null) {
                        listener.onReject();
                    }
                    dismissDialog();
                    return;
                }
                // On success the dialog stays open and switches to a waiting state. Cancelling the
                // timer keeps onFinish from sending accept a second time.
                accepted = true;
                cancelCountDown();
                if (getDialog() != null && getDialog().isShowing()) {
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
            }
        });

        // Logged as soon as the request is sent, before its result is known.
        EventAgentWrapper.onBarDrinkInvite(AppEnv.getAppContext(), UserUtils.getUid(), inviteId, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_cheer_accept:
                accept();
                break;
            case R.id.bar_cheer_reject:
                reject();
                break;
            case R.id.bar_cheer_dialog_close:
                // When the dialog has not been accepted the close tap does nothing, and even after
                // acceptance it only notifies the listener and leaves the dismiss to it.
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
        // The first show stores the arguments and adds the fragment. Once it is added, onCreate
        // and onViewCreated will not run again, so the fields and the accepted flag are reset here
        // and the countdown restarts.
        if (!isAdded()) {
            setArguments(bundle);
            transaction.add(this, TAG);
        } else {
            this.inviteId = inviteId;
            this.showCamera = showCamera;
            accepted = false;
            startCountDown();
        }
        // Exceptions from the commit are printed and swallowed, so the caller is never told that
        // showing failed.
        try {
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getDialog is null if the dialog was never shown, and then only the timer is cancelled.
     */
    public void dismissDialog() {
        cancelCountDown();
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Has the same effect as dismissDialog. BarCheersGroup uses it when it fades out the cheer
     * dialogs.
     */
    public void closeDialog() {
        dismissDialog();
    }

    public void setListener(CheerListener listener) {
        this.listener = listener;
    }
}
