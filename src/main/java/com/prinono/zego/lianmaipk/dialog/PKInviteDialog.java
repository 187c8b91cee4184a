/*
 * Shows an incoming PK invite: the inviter's avatar and name, theme, punishment and an optional
 * bonus line, with a 12-second countdown on the reject button. showInvite shows the dialog, binds
 * the info, starts the countdown and registers with EventBus. Accept, reject, timeout, back press
 * and the close event all end in one teardown. It unregisters and stops the countdown, then
 * reports and dismisses if a listener is still set. For invite type 2 a toggle's state is saved to
 * a preference and passed on as 1 or 0.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.R;
import com.bralefen.base.countdown.CountDownWorker;
import com.bralefen.manager.EventBusManager;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName PKInviteDialog
 * @Description pk邀请信息的dialog
 */
public class PKInviteDialog extends Dialog implements View.OnClickListener, CountDownWorker.CountDownListener,
        PkDialogTopBar.DialogTopbarCallback {

    /**
     * Seconds before the invite is rejected automatically; it is also the first number shown on
     * the reject button.
     */
    private static final int COUNTDOWN_SECONDS = 12;
    private static final int COUNTDOWN_INTERVAL_MS = 1000;

    private boolean isLandscape = false;
    private InvitedListener listener;
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private Button rejectButton;
    LianmaiPkInvitedInfoBean inviteInfo;
    private CountDownWorker countDownWorker;
    private TextView themeView, themeTipsView;
    private TextView punishmentView, punishmentTipsView;
    private TextView bonusView, bonusTipsView;
    private boolean enabled = true;
    /**
     * Toggle state for type 2 invites. It is reset to false on each bind and reported to the
     * listener as 1 or 0.
     */
    private boolean isBonusChecked = false;
    private ImageView checkView;
    private RelativeLayout notTipTodayLayout;
    private PkDialogTopBar topBar;
    /**
     * Set by showInvite and cleared by accept or reject; the close event is acted on only while it
     * is true.
     */
    private boolean isShowing = false;

    public PKInviteDialog(@NonNull Context context, boolean isLandscape) {
        super(context, R.style.GiftPkDialog);
        this.isLandscape = isLandscape;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        WindowManager.LayoutParams attributes = getWindow()
                .getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Clearing the listener on dismiss stops a later timeout or event from reporting again,
        // because the teardown methods return before calling it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //dialog关闭后不再回调
                listener = null;
            }
        });
    }

    /**
     * Chooses the landscape or portrait layout from the constructor flag. Both layouts need every
     * id looked up here, or the listener and setter calls below throw.
     */
    public void initViews() {
        if (isLandscape) {
            setContentView(R.layout.pk_receive_land_view);
        } else {
            setContentView(R.layout.pk_receive_view);
        }

        avatarView = (SimpleDraweeView) findViewById(R.id.image_icon);
        userNameView = (TextView) findViewById(R.id.text_user_name);
        rejectButton = (Button) findViewById(R.id.btn_reject);
        rejectButton.setOnClickListener(this);
        Button buttonAccept = (Button) findViewById(R.id.btn_accept);
        buttonAccept.setOnClickListener(this);
        //PK主题
        themeView = (TextView) findViewById(R.id.text_theme);
        themeTipsView = (TextView) findViewById(R.id.text_theme_tips);

        //PK惩罚
        punishmentView = (TextView) findViewById(R.id.text_punishment);
        punishmentTipsView = (TextView) findViewById(R.id.text_punishment_tips);

        //收益
        bonusView = (TextView) findViewById(R.id.text_bonus);
        bonusTipsView = (TextView) findViewById(R.id.text_bonus_tips);
        checkView = (ImageView) findViewById(R.id.image_check);
        notTipTodayLayout = (RelativeLayout) findViewById(R.id.rel_not_tip_today);

        topBar = (PkDialogTopBar) findViewById(R.id.dialog_topbar);
        topBar.setTopbarCallback(this);
        topBar.setBackVisible(false);
        topBar.setTitle("好友PK邀请");
        topBar.setBackVisible(false);
        topBar.setRightVisible(false);
    }

    /**
     * Must be called before showInvite, which binds whatever info is set at that moment. Accept
     * and reject also read inviteType from it, so it must not be null when a button is tapped.
     */
    public void setInviteInfo(LianmaiPkInvitedInfoBean inviteInfo) {
        this.inviteInfo = inviteInfo;
    }

    private void bindInviteInfo() {
        if (null == inviteInfo) {
            return;
        }
        FrescoImageLoader.getInstance().load(avatarView, inviteInfo.avatarUrl);
        userNameView.setText(inviteInfo.nickname);

        //PK主题
        themeView.setText(inviteInfo.theme);

        //PK惩罚
        punishmentView.setText(inviteInfo.punishment);

        //收益
        if (TextUtils.isEmpty(inviteInfo.bonusRate) || TextUtils.equals("0", inviteInfo.bonusRate)) {
            // An empty rate or exactly "0" hides both the bonus line and its tip.
            bonusView.setVisibility(View.GONE);
            bonusTipsView.setVisibility(View.GONE);
        } else {
            // The rate string is inserted as is, so "20" yields a sentence ending in 20%.
            bonusView.setText("胜方将拿走败方PK中礼物收益的" + inviteInfo.bonusRate + "%");
        }

        //2约战，其他为好友PK
        if (inviteInfo.inviteType != 2) {//好友pk
            // Any type other than 2 hides the toggle row and keeps the friend-PK title.
            notTipTodayLayout.setVisibility(View.GONE);
            topBar.setTitle("好友PK邀请");
        } else {//约战
            notTipTodayLayout.setVisibility(View.VISIBLE);
            topBar.setTitle("约战PK邀请");
            // Each bind resets the toggle and writes false to the preference before the user can
            // change it.
            isBonusChecked = false;
            PreferenceManagerLite.setBoolean("pk_invite_not_tip_today", isBonusChecked);
            // The click only flips the flag and swaps the check icon; the value is saved only when
            // the invite is answered.
            notTipTodayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBonusChecked) {
                        isBonusChecked = false;
                        checkView.setImageResource(R.drawable.pk_oval_normal);
                    } else {
                        isBonusChecked = true;
                        checkView.setImageResource(R.drawable.pk_oval_selected);
                    }
                }
            });
        }
    }

    /**
     * Shows first so onCreate has built the views, then binds and sets the reject text to 12, then
     * starts the countdown. Any sticky LinkPkEvent is cleared before registering. The isRegistered
     * check avoids a double registration when the dialog is shown again.
     */
    public void showInvite() {
        super.show();
        isShowing = true;
        bindInviteInfo();
        updateRejectText(COUNTDOWN_SECONDS);
        countDownWorker = new CountDownWorker(this);
        countDownWorker.start(COUNTDOWN_SECONDS, COUNTDOWN_INTERVAL_MS);
        EventBusManager.getInstance().getEventBus().removeStickyEvent(LinkPkEvent.class);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_reject) {
            rejectInvite();
        } else if (id == R.id.btn_accept) {
            // Type 2 sets the shared LianmaiPkController.sCounter to 2 and any other type sets it
            // to 1, before the accept is reported.
            if (inviteInfo.inviteType == 2) {//约战
                LianmaiPkController.sCounter = 2;
            } else {//除了约战，其他都是连麦pk战局
                LianmaiPkController.sCounter = 1;
            }
            acceptInvite();
        }
    }

    /**
     * Unregisters and stops the countdown first, so no further tick or close event arrives. It
     * reports and dismisses only if a listener remains; with no listener set, the dialog stays
     * open.
     */
    private void rejectInvite() {
        isShowing = false;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (null != countDownWorker) {
            countDownWorker.stop();
        }
        if (null == listener) {
            return;
        }
        // For type 2 the toggle becomes the reported int and is saved. Other types always report 0
        // and leave the preference untouched.
        int isAccept = 0;
        if (inviteInfo.inviteType == 2) {
            isAccept = isBonusChecked ? 1 : 0;
            PreferenceManagerLite.setBoolean("pk_invite_not_tip_today", isBonusChecked);
        }
        listener.onReject(isAccept);
        dismiss();
    }

    /**
     * Mirrors rejectInvite step for step and differs only in calling onAccept.
     */
    private void acceptInvite() {
        isShowing = false;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (null != countDownWorker) {
            countDownWorker.stop();
        }
        if (null == listener) {
            return;
        }
        int isAccept = 0;
        if (inviteInfo.inviteType == 2) {
            isAccept = isBonusChecked ? 1 : 0;
            PreferenceManagerLite.setBoolean("pk_invite_not_tip_today", isBonusChecked);
        }
        listener.onAccept(isAccept);
        dismiss();
    }

    public void setInvitedListener(InvitedListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods receive 1 only for a type 2 invite with the toggle on, and 0 otherwise.
     */
    public interface InvitedListener {
        void onReject(int isOverrideGiftRivenue);

        void onAccept(int isOverrideGiftRivenue);
    }

    /**
     * Formats the seconds into the reject button's string resource: 12 at the start, then each
     * tick's value.
     */
    private void updateRejectText(int seconds) {
        rejectButton.setText(StringUtils.getString(R.string.link_pk_reject_invite, seconds));
    }

    @Override
    public void onTick(int seconds) {
        updateRejectText(seconds);
    }

    /**
     * The countdown running out counts as a reject.
     */
    @Override
    public void onFinish() {
        rejectInvite();
    }

    /**
     * Back press rejects rather than just closing, so a set listener gets onReject instead of a
     * silent close.
     */
    @Override
    public void onBackPressed() {
        rejectInvite();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LinkPkEvent event) {
        // Acts only while this invite is open and only on the close type; all other event types
        // are ignored.
        if (isShowing && event.eventType == LinkPkEvent.TYPE_CLOSE_INVITE_DIALOG) {
            rejectInvite();
        }
    }

    /**
     * Both top bar buttons are hidden in initViews, so these callbacks do nothing.
     */
    @Override
    public void onBackClick() {

    }

    @Override
    public void onRightTextClick() {

    }
}
