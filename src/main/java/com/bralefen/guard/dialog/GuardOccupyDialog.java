/*
 * Shows the current guard or top user for a room in a panel: a bottom sheet in portrait, a
 * right-side strip in landscape. DisplayConfig carries the content. setConfig stores it and binds
 * with the level views hidden, and updateAnchor later copies the fetched author level and rebinds
 * with them visible. Once shown, the dialog registers tickRunnable with the GuardLeftTimeHelper
 * singleton, which runs it every second on the main thread. It refreshes the countdown and, at
 * zero, reports expiry once and unregisters. Detaching from the window unregisters the ticker and
 * drops the listener.
 */
package com.bralefen.guard.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGuard;
import com.bralefen.guard.GuardLeftTimeHelper;
import com.bralefen.guard.GuardManager;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.TitleCardView;
import com.bralefen.views.UserLevelView;

/**
 * 顶置守护弹框
 */

public class GuardOccupyDialog extends CustomBaseDialog implements DialogInterface.OnShowListener {

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * isGuard chooses between the live countdown and the static description; gift is read only to
     * build the expiry event.
     */
    public static class DisplayConfig {
        public boolean isGuard;
        public String description;
        public String tip;
        public AuchorBean guardUser;
        public String buttonText;
        public ChatGift gift;
        public boolean showButton;//按钮是否显示

    }

    public static final String TAG = "OccupyGuardDialog";
    private GoldBorderRoundedView avatarView;
    private TextView nameText;
    private UserLevelView userLevelView;
    private HostLevelView hostLevelView;
    private TitleCardView titleCardView;
    private TextView countdownText;
    private TextView belowText;
    private View infoView;
    private ImageView sofaImage;
    private Button occupyButton;//顶置按钮

    private GuardListener guardListener;
    /**
     * Starts empty, so tapping the avatar opens nothing until updateAnchor sets a uid.
     */
    private String anchorUid = "";
    private DisplayConfig config;

    public GuardOccupyDialog(Activity activity) {
        // Style and layout are fixed by the orientation at construction; rotating afterwards does
        // not change them.
        super(activity, DisplayUtils.isLandscape() ? R.style.guard_dialog_style : R.style.district_rank_dialog);
        setCanceledOnTouchOutside(true);
        setContentView(DisplayUtils.isLandscape() ? R.layout.ocuppy_guard_dialog_land
                : R.layout.ocuppy_guard_dialog);
        // Must follow setContentView so it sizes the window that holds the inflated layout.
        adjustWindow();
        initViews();
        setOnShowListener(this);
    }


    public void adjustWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (DisplayUtils.isLandscape()) {
                // Landscape: 246 dp wide, full height, pinned right; portrait: full screen width,
                // 240 dp tall, pinned to the bottom.
                attributes.width = DisplayUtils.dip2px(246);
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.RIGHT;
            } else {
                attributes.width = DisplayUtils.getScreenWidth();
                attributes.height = DisplayUtils.dip2px(240);
                attributes.gravity = Gravity.BOTTOM;
            }
            window.setAttributes(attributes);
        }
    }

    private void initViews() {
        avatarView = (GoldBorderRoundedView) findViewById(R.id.guard_person);
        avatarView.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.guard_person_name);
        userLevelView = (UserLevelView) findViewById(R.id.user_level);
        hostLevelView = (HostLevelView) findViewById(R.id.host_level);
        titleCardView = (TitleCardView) findViewById(R.id.guard_user_title_card);
        countdownText = (TextView) findViewById(R.id.guard_description);
        belowText = (TextView) findViewById(R.id.guard_description_below);
        infoView = findViewById(R.id.guard_information_view);
        sofaImage = (ImageView) findViewById(R.id.guard_sofa);
        occupyButton = (Button) findViewById(R.id.occupy_guard);
        occupyButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (guardListener != null) {
                                                    // The listener is told before the dismiss, while
                                                    // this dialog and its listener reference are still
                                                    // intact.
                                                    guardListener.onOccupyClicked();
                                                }
                                                dismiss();
                                            }
                                        }
        );
    }

    public void reset() {
    }

    private void cleanup() {
        stopTicker();
        guardListener = null;
        // Removing the show listener means a later show of this same instance does not register
        // the ticker again.
        setOnShowListener(null);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.guard_person || id == R.id.user_head_iv || id == R.id.username_tv) {
            // A mystery-online guard user who is not the current user keeps the profile closed;
            // any other case opens anchorUid, the uid from the fetched anchor rather than from
            // config.
            if (config != null&&config.guardUser !=null&&config.guardUser.noble != null &&config.guardUser. noble.mystery_online &&
                    !TextUtils.equals(config.guardUser.getUid(), UserUtils.getUserId())) {
                return;
            }
            openProfile(anchorUid);

        }  else if (id == R.id.root) {
            dismiss();
        }
    }

    private void openProfile(String uid) {
        // Needs a live owner activity and a non-empty uid before starting PersonalActivity.
        if (isActivityGone()) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        PersonalActivity.start(getContext(), uid, "", 0);
    }

    private void setHostLevel(int level) {
    }

    private void updateUserLevel(int level, boolean animate) {
        // Any value other than -1, including 0, shows the view with that level.
        if (level == -1) {// -1 表示隐藏等级
            userLevelView.setVisibility(View.GONE);
        } else {
            userLevelView.setVisibility(View.VISIBLE);
            userLevelView.setLevel(level, animate);
        }
    }


    private void resetViews() {
    }

    /**
     * anchorBean is dereferenced without a check, so it must not be null. Only authorlevel is
     * copied into config, then the dialog is rebound with updated true so the level views appear.
     */
    public void updateAnchor(AuchorBean anchorBean) {
        if (config != null) {
            if (null!=config.guardUser) {
                config.guardUser.authorlevel = anchorBean.authorlevel;
            }
            bindConfig(config,true);
        }

        anchorUid = anchorBean.getUid();
    }

    public void setGuardListener(GuardListener guardListener) {
        this.guardListener = guardListener;
    }

    private boolean isActivityGone() {
        // True when no owner activity is set or it is finishing; both the ticker and openProfile
        // stop on it.
        return getOwnerActivity() == null || getOwnerActivity().isFinishing();
    }

    public void setName(String name) {

        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        } else {
            nameText.setText("");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanup();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Runs on the main thread from the helper's posts. Example: leftTime 1500 shows 1500; the next
     * tick shows 500; at -500 it shows 0, fires onGuardExpired and unregisters, so expiry is
     * reported only once per registration.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityGone() || !GuardOccupyDialog.this.isShowing()) {//弹框已不可见时停止计时回调
                // A hidden dialog or a finishing activity also unregisters, so no further ticks
                // arrive until the next onShow.
                stopTicker();
                return;
            }

            if (config==null) {
                return;
            }
            if (!config.isGuard) {
                return;
            }
            // The value comes from the shared singleton, not from config.gift, so every dialog
            // shows the same countdown.
            long leftTime = GuardLeftTimeHelper.getInstance().getLeftTime();
            if (leftTime <= 0) {
                countdownText.setText(GuardManager.formatLeftTime(0));
                if (guardListener != null) {
                    // Without a gift the countdown still stops at 0, but no expiry event is sent.
                    if(config.gift != null){
                        guardListener.onGuardExpired(ChatGuard.createGuardGiftBean(config.gift,StringUtils.getString(R.string.guard_anchor_over)));
                    }
                }
                stopTicker();
            } else {
                countdownText.setText(GuardManager.formatLeftTime(leftTime));
            }
        }
    };

    private void stopTicker() {
        // The helper clears its single slot whatever runnable is passed, which also removes any
        // other dialog's ticker.
        GuardLeftTimeHelper.getInstance().clearTickListener(tickRunnable);
    }

    public void bindConfig(DisplayConfig config, boolean updated) {
        if (config.guardUser == null) { //没有守护者
            // No guard user: the empty sofa image, with the avatar and info invisible and the
            // other views gone.
            avatarView.setVisibility(View.INVISIBLE);
            sofaImage.setImageResource(R.drawable.guard_sofa_empty);
            infoView.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            userLevelView.setVisibility(View.GONE);
            hostLevelView.setVisibility(View.GONE);
            titleCardView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.loadData(null,config.guardUser.avatar, 0, 0);
            sofaImage.setImageResource(config.isGuard ? R.drawable.guard_sofa_guard_creator_big : R.drawable.guard_sofa_rank_creator_big);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(config.guardUser.getVerifiedName());

            // updated false comes from setConfig and hides both level views; true comes from
            // updateAnchor and shows them.
            if (updated) {
                userLevelView.setVisibility(View.VISIBLE);
                hostLevelView.setVisibility(View.VISIBLE);
            } else {
                userLevelView.setVisibility(View.GONE);
                hostLevelView.setVisibility(View.GONE);
            }

            //动态称号更新
            if (config.guardUser.isTitleCardValid()){
                titleCardView.setVisibility(View.VISIBLE);
                titleCardView.setTitleCardData(config.guardUser.equipments.activity.title);
            }else {
                titleCardView.setVisibility(View.GONE);
            }

            //神秘人
            if (config.guardUser.noble != null && config.guardUser.noble.mystery_online) {
                // A mystery-online user always shows user level 999 and no host level, even when
                // updated is true.
                userLevelView.setLevel(999);
                hostLevelView.setVisibility(View.GONE);
            } else {
                userLevelView.setLevel(config.guardUser.level);
                hostLevelView.setLevel(config.guardUser.charmlevel);
            }
        }

        if(config.isGuard){
            // Shows the current value at once, so the text is right before the first tick arrives.
            countdownText.setText(GuardManager.formatLeftTime(GuardLeftTimeHelper.getInstance().getLeftTime()));
        }else{
            countdownText.setText(config.description);
        }
        if (TextUtils.isEmpty(config.tip)) {
            belowText.setVisibility(View.GONE);
        } else {
            belowText.setVisibility(View.VISIBLE);
            belowText.setText(config.tip);
        }

        // With showButton false, buttonText is ignored.
        if (!config.showButton) {
            occupyButton.setVisibility(View.GONE);
        } else {
            occupyButton.setVisibility(View.VISIBLE);
            occupyButton.setText(config.buttonText);
        }
    }

    /**
     * 更新、绑定
     */
    public void setConfig(ChatGift gift,DisplayConfig config){
        this.config = config;
        //bind
        bindConfig(config,false);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Replaces any listener already in the helper, so only the most recently shown dialog
        // receives ticks.
        GuardLeftTimeHelper.getInstance().setTickListener(tickRunnable);
    }
}
