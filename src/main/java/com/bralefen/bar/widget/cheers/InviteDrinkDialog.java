/*
 * Shows a bottom-anchored prompt that cannot be cancelled, inviting the user to drink, with the
 * wine's icon and a title built from its name. show() supplies the wine and drink id: a new
 * instance gets them as arguments, and an instance already added gets its fields overwritten and
 * its views rebound. Once the view exists, a 60-second countdown runs on the reject button and
 * calls rejectInvite when it ends. Reject and accept each send a request for drinkId through
 * BarNetManager and tell the DrinkListener straight after sending. The dialog closes only when a
 * response arrives with errno 0.
 */
package com.bralefen.bar.widget.cheers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

/**
 * 邀请喝酒的弹框
 */
public class InviteDrinkDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Tag under which show() adds the fragment to the FragmentManager.
     */
    private static final String TAG = "InviteDrinkDialog";

    /**
     * Argument keys written by show() and read back in onCreate.
     */
    private static final String EXTRA_WINE_KEY = "extra_drink_wine";
    private static final String EXTRA_DRINK_ID_KEY = "extra_drink_id";
    private TextView rejectView;
    private TextView acceptView;
    private SimpleDraweeView wineImageView;
    private TextView titleView;
    /**
     * The running countdown, or null when none is running; cancelCountdown clears it so an old
     * timer never keeps running beside a new one.
     */
    private CountDownTimer countDownTimer;

    private BarConfig.Wine wine;
    private String drinkId;
    /**
     * Told right after a reject or accept request is sent, before its response arrives; may be
     * null.
     */
    public DrinkListener drinkListener;

    //------------------------------------------------------------------------------LIFE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.GiftPkDialog);
        Bundle bundle = getArguments();
        // Requires arguments: show() sets them before adding a new instance, and a null bundle
        // here would throw.
        wine = bundle.getParcelable(EXTRA_WINE_KEY);
        drinkId = bundle.getString(EXTRA_DRINK_ID_KEY);
    }

    @Override
    public void onStart() {
        // Window attributes are set before super.onStart, which shows the dialog, so it opens full
        // width, 252 dp tall and anchored to the bottom.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back and outside taps cannot close it; it closes only through dismissDialog, after a
            // reject or accept response with errno 0.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = DisplayUtils.dip2px(252.0F);
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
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
        // Stopping the timer here keeps onTick from writing to a discarded view and keeps onFinish
        // from sending a reject after the view is gone.
        cancelCountdown();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bar_invite_drink_layout, container, false);
        // bindViews relies on the wine already read in onCreate to fill the icon and title.
        bindViews(view);
        view.setBackgroundResource(R.drawable.bg_lwmb_d);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The countdown starts only once the views exist, because each tick writes to rejectView.
        startCountdown();
    }

    /**
     * Finds the views and wires both buttons to onClick; when wine is set, it loads the wine's
     * icon and formats the title with its name, otherwise the layout's defaults stay. show() calls
     * it again on an added instance so a new wine appears.
     */
    private void bindViews(View root) {
        rejectView = (TextView) root.findViewById(R.id.bar_invite_drink_reject);
        acceptView = (TextView) root.findViewById(R.id.bar_invite_drink_accept);
        wineImageView = (SimpleDraweeView) root.findViewById(R.id.bar_invite_drink_wine);
        titleView = (TextView) root.findViewById(R.id.bar_invite_drink_title);

        rejectView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        if (wine != null) {
            FrescoImageLoader.getInstance().loadImage(wineImageView, wine.icon);
            titleView.setText(StringUtils.getString(R.string.bar_invite_drink_title, wine.name));
        }
    }

    //------------------------------------------------------------------------------COUNT DOWN

    private void startCountdown() {
        // Cancelling first means a restart replaces any earlier timer instead of running two.
        cancelCountdown();
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (rejectView != null) {
                    // The cast binds before the division, so the remaining milliseconds are cut
                    // down to whole seconds: 59400 ms left shows 59.
                    rejectView.setText(StringUtils.getString(R.string.bar_invite_drink_time, (int) millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Running out of time counts as rejecting the invite.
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

    //------------------------------------------------------------------------------INVITE

    protected void rejectInvite() {
        // When offline, only a toast appears; no request is sent and the listener is not called.
        if (!NetworkUtils.isNetworkConnected(AppEnv.getAppContext())) {
            ToastUtils.showToast(AppEnv.getAppContext(), AppEnv.getAppContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }
        BarNetManager.cancelDrink(drinkId, new ModelRequestListener<BaseBean>() {
            // A failed request is ignored, so the dialog stays open.
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Skips dismissing a fragment that is already detached when the response comes
                // back.
                if (isDetached()) {
                    return;
                }
                if (baseBean != null && baseBean.errno == 0) {
                    dismissDialog();
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        });
        // The listener hears of the rejection as soon as the request is sent, whatever the server
        // answers.
        if (drinkListener != null) {
            drinkListener.onReject();
        }
    }

    protected void acceptInvite() {
        if (!NetworkUtils.isNetworkConnected(AppEnv.getAppContext())) {
            ToastUtils.showToast(AppEnv.getAppContext(), AppEnv.getAppContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }
        // Same flow as rejectInvite, but against the accept call; on errno 0 the dialog closes,
        // and onAccept fires right after sending.
        BarNetManager.acceptDrink(drinkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (isDetached()) {
                    return;
                }
                if (baseBean != null && baseBean.errno == 0) {
                    dismissDialog();
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        });
        if (drinkListener != null) {
            drinkListener.onAccept();
        }
    }

    //------------------------------------------------------------------------------EVENTS

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two buttons wired in bindViews reach here.
        switch (v.getId()) {
            case R.id.bar_invite_drink_reject:
                rejectInvite();
                break;
            case R.id.bar_invite_drink_accept:
                acceptInvite();
                break;
        }
    }

    //------------------------------------------------------------------------------OUT API

    public void show(FragmentManager manager, BarConfig.Wine wine, String drinkId) {
        // Does nothing without a manager, a wine or a non-empty drink id.
        if (manager == null || wine == null || TextUtils.isEmpty(drinkId)) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_WINE_KEY, wine);
        bundle.putString(EXTRA_DRINK_ID_KEY, drinkId);
        // Add only once; showing an already added instance just replaces its wine and drink id.
        if (!isAdded()) {
            // A new instance gets its data through the arguments, which onCreate reads back.
            setArguments(bundle);
            transaction.add(this, TAG);
        } else {
            // An added instance has already run onCreate, so the fields are written directly and
            // the views are rebound if they exist; the countdown keeps its current time.
            this.wine = wine;
            this.drinkId = drinkId;
            if (getView() != null) {
                bindViews(getView());
            }
        }
        try {
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state; any exception is printed and the call returns.
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // The timer is stopped first so onFinish cannot fire a reject after the dialog has gone.
        cancelCountdown();
        if (getDialog() != null) {
            // Skipped when no dialog exists yet; allowing state loss lets the dismissal work after
            // state is saved.
            dismissAllowingStateLoss();
        }
    }


    public void setDrinkListener(DrinkListener drinkListener) {
        this.drinkListener = drinkListener;
    }


    /**
     * Callbacks that rejectInvite and acceptInvite fire once their request is sent.
     */
    public interface DrinkListener {
        void onReject();

        void onAccept();
    }
}
