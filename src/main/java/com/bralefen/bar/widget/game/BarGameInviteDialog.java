/*
 * Shows a full-screen, non-cancelable dialog that invites one user, given by the invited id, to a
 * game, and sends that invite over the network. showInvite stores the id and game in the fragment
 * arguments, onCreate reads them back, and onViewCreated fills the title, icon, description and
 * footer from the game. The inviting flag is shared by the click handler, the back-key listener
 * and the network callbacks. Once an invite is in flight, the back key and the top area no longer
 * dismiss the dialog, and the close button is handed to the invite listener instead. When the
 * dialog stops after having started, the attached activity is told through onStateChanged with 2
 * as the last value.
 */
package com.bralefen.bar.widget.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.bralefen.bar.bean.game.GameInviteResult;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

public class BarGameInviteDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "BarGameInviteDialog";
    private static final String EXTRA_INVITED_ID = "extra_invited_id";
    private static final String EXTRA_GAME = "extra_game";

    private TextView titleView;
    private SimpleDraweeView iconView;
    private TextView descView;
    private TextView tipsView;
    private TextView submitView;

    private BarGameGroup.BarGameDialogListener dialogListener;

    /**
     * Set in onStart and cleared in onStop, so the activity hears about each start's stop once.
     */
    private boolean shown;
    /**
     * True from the moment an invite is sent and cleared only on a failed or rejected request;
     * after a successful invite it stays true, so the dialog can then be closed only through the
     * listener's onClickClose.
     */
    private boolean inviting;
    private String invitedId;
    private GameBean game;
    private BarGameInviteListener inviteListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BarGameInviteDialog);
        // Reset on creation so a recreated fragment can send again.
        inviting = false;
        Bundle data = getArguments();
        if (data != null) {
            invitedId = data.getString(EXTRA_INVITED_ID);
            // The game must be present before submit is pressed, since sendInvite and its
            // callbacks read game.gameid without a check.
            game = data.getParcelable(EXTRA_GAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.bar_game_invite_dialog, container, false);
        bindViews(dialogView);
        return dialogView;
    }

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.bar_game_invite_title);
        iconView = root.findViewById(R.id.bar_game_invite_icon);
        descView = root.findViewById(R.id.bar_game_invite_desc);
        tipsView = root.findViewById(R.id.bar_game_invite_tips);
        submitView = root.findViewById(R.id.bar_game_invite_submit);
        submitView.setOnClickListener(this);

        root.findViewById(R.id.bar_game_invite_close).setOnClickListener(this);
        root.findViewById(R.id.bar_game_invite_top).setOnClickListener(this);

        // Puts the submit button back to enabled with its unsent label each time the view is
        // inflated.
        submitView.setEnabled(true);
        submitView.setText(R.string.bar_game_invite);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (game != null) {
            titleView.setText(game.title);
            FrescoImageLoader.getInstance().loadImage(iconView, game.icon);
            descView.setText(game.content);
            tipsView.setText(game.footer);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements the dialog listener receives state changes; otherwise
        // dialogListener stays null and onStop reports nothing.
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
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // With cancelling turned off, the back key reaches only the key listener below, which
            // closes the dialog only while no invite is in flight.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !inviting) {
                        dismissDialog();
                        // Returning true consumes the back press; the key-up of the same press,
                        // and any press during an invite, fall through as false and do nothing.
                        return true;
                    }
                    return false;
                }
            });
        }
        super.onStart();
        // Without an invited id there is nobody to invite, so the dialog closes right after
        // starting; shown is still set, so onStop still reports the close.
        if (TextUtils.isEmpty(invitedId)) {
            dismissDialog();
        }
        shown = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shown) {
            shown = false;
            if (dialogListener != null) {
                // BarGamePanel makes the same call with 1 as the last value, so that value tells
                // the two dialogs apart.
                dialogListener.onStateChanged(false, 0, 2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_game_invite_close:
                if (inviting) {
                    onCloseClicked();
                } else {
                    dismissDialog();
                }
                break;
            case R.id.bar_game_invite_submit:
                // Without a connection only a toast is shown and the inviting flag is untouched,
                // so the user can press again.
                if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                    ToastUtils.showToast(AppEnv.getContext(),
                            AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                } else {
                    sendInvite();
                }
                break;
            case R.id.bar_game_invite_top:
                if (!inviting) {
                    dismissDialog();
                }
                break;
        }
    }

    private void sendInvite() {
        // Guards against double taps: a second submit while a request is pending sends nothing.
        if (inviting) {
            return;
        }
        inviting = true;
        BarNetManager.inviteToGame(invitedId, game.gameid, new ModelRequestListener<GameInviteResult>() {
            @Override
            public void onAsyncResponse(GameInviteResult result) {
                onAsyncInvite(result);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GameInviteResult result) {
                handleInviteFailure(error, errno, msg, result);
            }

            @Override
            public void onResponse(GameInviteResult result) {
                handleInviteResult(result);
            }

            public void handleInviteResult(GameInviteResult result) {
                // Success leaves inviting true and disables the button with the pending label, so
                // no second invite can go out; the analytics event carries 0 for success and 1 for
                // failure.
                if (result != null && result.errno == 0) {
                    submitView.setEnabled(false);
                    submitView.setText(R.string.bar_game_inviting);
                    if (inviteListener != null) {
                        inviteListener.onInvited();
                    }
                    EventAgentWrapper.onBarGameInvite(AppEnv.getContext(), game.gameid, 0);
                } else {
                    // A null result or a nonzero errno clears the flag so the user can retry; the
                    // button was never disabled, and no toast is shown here.
                    inviting = false;
                    EventAgentWrapper.onBarGameInvite(AppEnv.getContext(), game.gameid, 1);
                }
            }

            public void handleInviteFailure(HttpError error, int errno, String msg, GameInviteResult result) {
                // Clears the flag so submit works again; the server message is toasted only when
                // it is not empty.
                inviting = false;
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showMessage(AppEnv.getContext(), msg);
                }
                EventAgentWrapper.onBarGameInvite(AppEnv.getContext(), game.gameid, 1);
            }

            public void onAsyncInvite(GameInviteResult result) {
            }
        });
    }

    private void onCloseClicked() {
        if (inviteListener != null) {
            inviteListener.onClickClose();
        }
    }

    public void dismissDialog() {
        // Dismisses only a dialog that exists and is visible, allowing state loss so it can run
        // after the activity saved its state, for example from a network callback.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void showInvite(FragmentManager manager, GameBean bean, String invitedId) {
        // Returns without showing anything if the manager, game or id is missing.
        if (manager == null || bean == null || TextUtils.isEmpty(invitedId)) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INVITED_ID, invitedId);
        bundle.putParcelable(EXTRA_GAME, bean);
        // Arguments are set before the fragment is added so that onCreate finds them.
        setArguments(bundle);
        // Adding only when not yet added keeps a second call from inserting the same fragment
        // twice under TAG.
        if (!isAdded()) {
            transaction.add(this, TAG);
        }
        try {
            // Exceptions from the commit are printed and then dropped, so a failed show leaves no
            // dialog and no error for the caller.
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInviteListener(BarGameInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    /**
     * Callbacks from the invite flow: onInvited after the server accepts the invite, and
     * onClickClose when close is pressed while an invite is in flight.
     */
    public interface BarGameInviteListener {
        /**
         * 游戏邀请已发出
         */
        void onInvited();

        void onClickClose();
    }
}
