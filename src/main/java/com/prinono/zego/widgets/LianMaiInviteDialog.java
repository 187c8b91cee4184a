/*
 * Asks the user to accept a link request from another user, showing their avatar, name, location,
 * gender and levels. onCreate calls initContentView, configureWindow and bindViews in that order,
 * and subclasses replace these hooks. showInvite shows the dialog, stores linkId and slaveLink,
 * then bindData fills the views. In together mode the cancel button counts down from 12 on a
 * Handler and cancels on its own at zero. Accepting first checks that the dynamic module has
 * finished downloading; if it has not, a download dialog appears and onFinished completes the
 * accept later.
 */
package com.prinono.zego.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.UserLevelView;

public class LianMaiInviteDialog extends Dialog implements DownloadIndicatorDialog.DownloadListener {
    public interface OnInviteListener {
        void onInviteAccepted(int linkId, SlaveLink slaveLink);
    }

    /**
     * Protected so that subclasses can report an accept with the same link data.
     */
    protected OnInviteListener inviteListener;
    protected SlaveLink slaveLink;
    protected int linkId;


    private RelativeLayout dialogLayoutBg;
    private RoundedImageView headIcon;
    private TextView nicknameText;
    private TextView addressText;
    private TextView msgText;
    private ImageView sexIcon;
    private UserLevelView userLevelView;
    private HostLevelView hostLevelView;
    protected boolean isAnchor;

    private TextView cancelBtn;
    private TextView invitedMsgText;
    private TextView okBtn;

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the dialog, so
     * countdown ticks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by cancel and dismiss, so that any tick already posted returns without touching the
     * views.
     */
    private boolean isCancelled;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Seconds left before the invite is rejected automatically. bindData resets it to 12.
     */
    private int countdown = 12;
    /**
     * Read by bindData, so it must be set before showInvite to take effect.
     */
    private boolean together;

    public LianMaiInviteDialog(@NonNull Context context, boolean isAnchor) {
        super(context, R.style.UserMiniDialog);
        this.isAnchor = isAnchor;
    }

    /**
     * The content view has to be set before bindViews can find views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        configureWindow();
        bindViews();
    }

    protected void initContentView() {
        setContentView(R.layout.dialog_lianmai_invite);
    }

    protected void configureWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * show comes first because the first show creates the views that bindData writes to. The link
     * fields are stored before bindData reads them.
     */
    public void showInvite(int linkId, SlaveLink slaveLink) {
        super.show();
        this.slaveLink = slaveLink;
        this.linkId = linkId;
        bindData();
    }

    protected void bindData() {
        countdown = 12;
        isCancelled = false;
        // Falls back to the link's author when there is no guest.
        AuchorBean guest = slaveLink.getGuest();
        if (guest == null) {
            guest = slaveLink.getAuthor();
        }

        FrescoImageLoader.getInstance().loadImage(headIcon, guest.avatar);

        String nickname = guest.getVerifiedName();
        // Nicknames longer than 10 characters keep 10 characters plus "...", so a 14-character
        // nickname becomes 13. This differs from the 8/7 rule used for displayName below.
        if (!TextUtils.isEmpty(nickname) && nickname.length() > 10) {
            nickname = nickname.substring(0, 10) + "...";
        }
        nicknameText.setText(nickname);

        String location = guest.location;
        // An empty location, or one containing the keep-secret text, is shown as the
        // unknown-planet text.
        if (TextUtils.isEmpty(location) || location.contains(StringUtils.getString(R.string.keep_secret))) {
            location = StringUtils.getString(R.string.unknown_planet);
        }
        addressText.setText(location);

        // Gender is compared case-insensitively. Any value other than F or M hides the icon.
        if ("F".equalsIgnoreCase(guest.gender)) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.ic_sex_female);
        } else if ("M".equalsIgnoreCase(guest.gender)) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.ic_sex_male);
        } else {
            sexIcon.setVisibility(View.GONE);
        }

        userLevelView.setLevel(guest.level, guest.isOfficial());
        hostLevelView.setLevel(guest.charmlevel);

        String displayName = guest.getVerifiedName();
        if (!TextUtils.isEmpty(displayName) && displayName.length() > 8) {
            displayName = displayName.substring(0, 7) + "...";
        }
        // Removes any pending tick before a new one may be posted, so binding again does not run
        // two countdowns at once.
        handler.removeCallbacks(countdownRunnable);
        if (!together) {
            msgText.setText(StringUtils.getString(R.string.lvv_invite_video_connect_tip, displayName));
            invitedMsgText.setVisibility(View.GONE);
            cancelBtn.setText(StringUtils.getString(R.string.cancel));
            okBtn.setText(StringUtils.getString(R.string.invite));
        } else {
            msgText.setText(StringUtils.getString(R.string.lvv_invite_video_together));
            invitedMsgText.setVisibility(View.VISIBLE);
            // The button first shows 12. Each tick then lowers the number by one.
            cancelBtn.setText(StringUtils.getString(R.string.lvv_reject_time, countdown));
            handler.postDelayed(countdownRunnable, 1000L);
            okBtn.setText(StringUtils.getString(R.string.accept));
        }
    }

    protected void bindViews() {
        dialogLayoutBg = (RelativeLayout) findViewById(R.id.dialog_layout_bg);
        headIcon = (RoundedImageView) findViewById(R.id.head_icon);
        nicknameText = (TextView) findViewById(R.id.nickname);
        addressText = (TextView) findViewById(R.id.address);
        msgText = (TextView) findViewById(R.id.msg);
        invitedMsgText = (TextView) findViewById(R.id.invited_msg);
        sexIcon = (ImageView) findViewById(R.id.img_sex);
        userLevelView = (UserLevelView) findViewById(R.id.user_level_view);
        hostLevelView = (HostLevelView) findViewById(R.id.host_level_view);
        okBtn = (TextView) findViewById(R.id.ok);
        cancelBtn = (TextView) findViewById(R.id.cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation is marked and the pending tick is removed, so the countdown cannot
                // fire onCancel a second time.
                isCancelled = true;
                handler.removeCallbacks(countdownRunnable);
                if (cancelListener != null) {
                    cancelListener.onCancel(LianMaiInviteDialog.this);
                }
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a download is needed, the method returns without closing this dialog. The
                // dialog is passed in as the download listener, so onFinished completes the
                // accept.
                if (showDownloadIfNeeded(getContext(), LianMaiInviteDialog.this)) {
                    return;
                }
                if (inviteListener != null) {
                    inviteListener.onInviteAccepted(linkId, slaveLink);
                }
                dismiss();
            }
        });
    }

    /**
     * Each tick lowers countdown and updates the button. At 0 it notifies the cancel listener and
     * closes the dialog if it is still showing; while above 0 it posts itself again one second
     * later. From 12, the twelfth tick reaches 0, about 12 seconds after bindData.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (isCancelled) {
                return;
            }
            countdown--;
            cancelBtn.setText(StringUtils.getString(R.string.lvv_reject_time, countdown));

            if (countdown == 0) {
                if (cancelListener != null) {
                    cancelListener.onCancel(LianMaiInviteDialog.this);
                }
                if (isShowing()) {
                    dismiss();
                }
            }

            if (countdown > 0) {
                handler.postDelayed(countdownRunnable, 1000L);
            }
        }
    };

    /**
     * Returns true after showing a DownloadIndicatorDialog when DynamicLoaderMgr has not finished
     * downloading; callers then stop and wait for the listener. Returns false when the module is
     * ready.
     */
    public static boolean showDownloadIfNeeded(Context context, DownloadIndicatorDialog.DownloadListener listener) {
        if (!DynamicLoaderMgr.getInstance().isDownloadFinished()) {
            DownloadIndicatorDialog dialog = new DownloadIndicatorDialog(context, listener);
            dialog.setStateDelegate(new DownloadIndicator.StateDelegate() {
                @Override
                public String getInitText() {
                    return StringUtils.getString(R.string.lvv_lainmai_init);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    public void setInviteListener(OnInviteListener listener) {
        this.inviteListener = listener;
    }

    /**
     * Called when the download finishes. It accepts with the link bound last and closes this
     * dialog.
     */
    @Override
    public void onFinished() {
        if (inviteListener != null) {
            inviteListener.onInviteAccepted(linkId, slaveLink);
        }
        dismiss();
    }

    @Override
    public void onFailure3(DynamicLoadListener.CompleteType type) {

    }

    /**
     * Keeps the listener here instead of passing it to Dialog. It is therefore called by the
     * cancel button and by the end of the countdown, not by Dialog's own cancel handling.
     */
    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Takes effect on the next bindData.
     */
    public void setTogetherMode(boolean and) {
        this.together = and;
    }

    @Override
    public void dismiss() {
        // The pending tick is not removed here. Because isCancelled is set afterwards, a tick that
        // still runs returns at once.
        super.dismiss();
        isCancelled = true;
    }
}
