/*
 * Full-screen dialog for a received game invite carried by a BarGameMessage, showing the game's
 * title, icon, description and footer text. show() puts the message into the arguments and adds
 * the fragment only if it is not already added; onCreate reads the message back, and onViewCreated
 * fills the views and starts a 60-second countdown on the cancel button that rejects the invite
 * when it ends. Reject and accept send requests for message.invite_game_id through BarNetManager,
 * and the requesting flag lets only one run at a time. A response with errno 0 closes the dialog;
 * an accept first tells the BarGameAcceptListener. Between onStart and onStop it reports its
 * visibility and a fixed height to a host that implements BarGameGroup.BarGameDialogListener.
 */
package com.bralefen.bar.widget.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

/**
 * 吧游戏接受邀请的弹框
 */
public class BarGameAcceptDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "BarGameAcceptDialog";

    private static final String EXTRA_GAME_KEY = "extra_game";

    private CountDownTimer countDownTimer;
    /**
     * Taken from the host context in onAttach when it implements the interface and cleared in
     * onDetach; null otherwise.
     */
    private BarGameGroup.BarGameDialogListener dialogListener;


    /**
     * Height reported to dialogListener while the dialog is shown, 271 dp converted to pixels; the
     * window itself is sized to the whole screen in onStart.
     */
    private int dialogHeight = DisplayUtils.dip2px(271.0F);
    /**
     * Set in onStart and cleared in onStop, so the hidden state is reported only once after each
     * shown report.
     */
    private boolean visible;
    /**
     * True while a reject or accept request is in flight; both actions return early while it is
     * set, including the reject fired by the timer.
     */
    private boolean requesting = false;

    //------------------------------------------------------------------------------LIFE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read only when arguments exist; otherwise message stays null and onStart dismisses
            // the dialog.
            message = (BarGameMessage) bundle.getParcelable(EXTRA_GAME_KEY);
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bar_game_accept_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views keep their layout defaults if the message or its game is missing; the
        // countdown starts either way.
        if (message != null && message.game != null) {
            GameBean gameBean = message.game;
            titleView.setText(gameBean.title);
            FrescoImageLoader.getInstance().loadImage(iconView, gameBean.icon);
            descView.setText(gameBean.receiveContent);
            tipsView.setText(gameBean.receiveFooter);
        }
        startCountdown();
    }

    private TextView titleView;
    private SimpleDraweeView iconView;
    private TextView descView;
    private TextView tipsView;
    private TextView cancelView;

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.bar_game_accept_title);
        iconView = (SimpleDraweeView) root.findViewById(R.id.bar_game_accept_icon);
        descView = (TextView) root.findViewById(R.id.bar_game_accept_desc);
        tipsView = (TextView) root.findViewById(R.id.bar_game_accept_tips);
        cancelView = (TextView) root.findViewById(R.id.bar_game_accept_cancel);
        cancelView.setOnClickListener(this);
        // The ok button, close button and top area share onClick, but the top area has no case
        // there, so a tap on it does nothing.
        root.findViewById(R.id.bar_game_accept_ok).setOnClickListener(this);
        root.findViewById(R.id.bar_game_accept_close).setOnClickListener(this);
        root.findViewById(R.id.bar_game_accept_top).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Both dimensions fill the screen and are set before super.onStart, so they apply
                // when the dialog appears; back and outside taps are disabled as well.
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        super.onStart();
        // Without a message there is nothing to accept or reject, so the dialog closes right away.
        if (message == null) {
            dismissDialog();
        }
        visible = true;
        if (dialogListener != null) {
            // Tells the listener the dialog is up, along with its height in pixels and the
            // constant ROLE_THREE.
            dialogListener.onStateChanged(true, dialogHeight, BarGameGroup.ROLE_THREE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports hidden only if onStart reported shown, which keeps the calls paired.
        if (visible) {
            visible = false;
            if (dialogListener != null) {
                dialogListener.onStateChanged(false, 0, BarGameGroup.ROLE_THREE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host context rather than a setter, so it exists only when
        // that host implements the interface.
        if (context instanceof BarGameGroup.BarGameDialogListener) {
            dialogListener = (BarGameGroup.BarGameDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogListener = null;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so no tick writes to a destroyed view and no timed reject fires after
        // teardown.
        cancelCountdown();
        super.onDestroyView();
    }

    //------------------------------------------------------------------------------EVENTS

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_game_accept_cancel:
                rejectInvite();
                break;
            case R.id.bar_game_accept_ok:
                acceptInvite();
                break;
            // Close only dismisses the dialog here: unlike cancel, it sends no request.
            case R.id.bar_game_accept_close:
                dismissDialog();
                break;
        }
    }

    /**
     * The invite being answered, read from the arguments in onCreate; its invite_game_id names the
     * invite in both requests.
     */
    private BarGameMessage message;

    private void rejectInvite() {
        // A second tap, or the timer firing, while a request is pending is dropped.
        if (requesting) {
            return;
        }
        // When offline, only a toast appears, and requesting stays false so a later attempt can
        // still go through.
        if (!NetworkUtils.isNetworkConnected(AppEnv.getAppContext())) {
            ToastUtils.showToast(AppEnv.getAppContext(), AppEnv.getAppContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }
        requesting = true;
        BarNetManager.cancelGame(message.invite_game_id, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                // Shows the server's message when there is one, otherwise a fixed fallback text.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnv.getAppContext(), "拒绝邀请失败");
                } else {
                    ToastUtils.showToast(AppEnv.getAppContext(), msg);
                }
                // Cleared on every outcome so the buttons work again after a failure.
                requesting = false;
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // A non-zero errno leaves the dialog open; requesting is still cleared below so
                // the user can try again.
                if (baseBean != null && baseBean.errno == 0) {
                    dismissDialog();
                }
                requesting = false;
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        });
        // Logged as soon as the request is sent, with result 1 for reject, whatever the server
        // answers.
        EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pop_invitied_game", "result", "1");
    }


    private void acceptInvite() {
        if (requesting) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(AppEnv.getAppContext())) {
            ToastUtils.showToast(AppEnv.getAppContext(), AppEnv.getAppContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }
        requesting = true;
        // startGame is the accept call, behind the same guards as rejectInvite.
        BarNetManager.startGame(message.invite_game_id, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnv.getAppContext(), "接受邀请失败");
                } else {
                    ToastUtils.showToast(AppEnv.getAppContext(), msg);
                }
                requesting = false;
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean != null && baseBean.errno == 0) {
                    // Runs only on errno 0, and before dismissal, so the caller's state is updated
                    // first.
                    if (acceptListener != null) {
                        acceptListener.onAccepted();
                    }
                    dismissDialog();
                }
                requesting = false;
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        });
        // Logged on sending, with result 0 for accept.
        EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pop_invitied_game", "result", "0");
    }

    //------------------------------------------------------------------------------COUNT DOWN

    private void startCountdown() {
        cancelCountdown();
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (cancelView != null) {
                    // Remaining time cut down to whole seconds: 30800 ms shows 30.
                    cancelView.setText(StringUtils.getString(R.string.bar_game_reject, (int) millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Timing out counts as a reject; it is skipped if a request is already pending.
                rejectInvite();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //------------------------------------------------------------------------------OUT API

    public void dismissDialog() {
        cancelCountdown();
        // The timer is always cancelled, but only a dialog that exists and is showing gets
        // dismissed.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void show(FragmentManager manager, BarGameMessage message) {
        // Ignored without a manager or a message.
        if (manager == null || message == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GAME_KEY, message);
        // Arguments are replaced on every call; only an instance not yet added is added under TAG,
        // so a shown dialog is never added twice.
        setArguments(bundle);
        if (!isAdded()) {
            transaction.add(this, TAG);
        }
        try {
            // The commit tolerates a host whose state is already saved; errors are printed and
            // swallowed.
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Told of a successful accept; BarGameGroup uses it to record the accepted state.
     */
    private BarGameAcceptListener acceptListener;

    public void setAcceptListener(BarGameAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    public interface BarGameAcceptListener {
        void onAccepted();
    }
}
