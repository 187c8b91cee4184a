/*
 * Displays the user linked in a bar: avatar, nickname, drunkenness stage, follow button, location,
 * secret count, topic and a floating wine-increase hint. updateLinkUserInfo first applies the new
 * drunken value to the thresholds, then fetches the user and renders it. The drunken value decides
 * whether the nickname, follow action and location are revealed; their one-shot animations are
 * re-armed only when the value drops back below a threshold. Every async path rechecks the state
 * manager's busy flag and hides everything once the link has ended. saveVisibility and saveAndHide
 * record visibilities so that restoreVisibility can bring them back after the info has been
 * hidden.
 */
package com.bralefen.bar.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarSecretSyncMessage;
import com.bralefen.bar.view.BarSecretUnlockView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class BarUserInfoGroup implements WeakHandler.IHandler {
    private static final String TAG = BarUserInfoGroup.class.getSimpleName();
    private Context context;

    private Group userGroup;
    private View locationGroup;

    private TextView avatarMask;//头像蒙板遮罩
    private TextView topicText;//话题

    private SimpleDraweeView avatarView;//头像
    private TextView nameText;
    private TextView drunkenText;
    private ImageView followIcon;//加号
    private TextView followTips;//关注警告

    private TextView locationText;//位置

    private BarSecretUnlockView secretUnlockView;
    private View secretNumLayout;
    private TextView secretNumText;

    private TextView wineAddText;//酒值增加提示

    private boolean followEnabled;//控制昵称和关注
    private boolean locationEnabled;//控制位置显示

    /**
     * Set once the follow animation has run; cleared by a new link or by a drop below the min
     * threshold, so the animation plays once per crossing.
     */
    private boolean followAnimPlayed;

    /**
     * The same rule as followAnimPlayed, but for the location animation and the middle threshold;
     * forceHideUserInfo and onStopLink also clear it.
     */
    private boolean locationAnimPlayed;
    /**
     * Together with linkActive, lets showUser show the avatar mask only on the first render of a
     * link, and only if pauseUserInfo has not run.
     */
    private boolean firstShow = true;
    private boolean linkActive = false;
    private OnClickUserInfoListener clickListener;

    /**
     * The last value given to refreshThresholds; compared with the next value to detect downward
     * crossings, and with the min threshold on follow taps.
     */
    private int drunkenValue;
    /**
     * The last rate drawn; updateWineRate compares against it so that the change callback fires
     * only on a real change.
     */
    private int wineRate;

    private UserInfo.User user;

    private String linkId;
    /**
     * Kept from the last showSecretNum so that setSecretTotal can redraw the pair with a new
     * total.
     */
    private int knownSecretNum;

    private Animation followAnim;
    private Animation locationAnim;
    private Animation drunkenAddAnim;

    public BarUserInfoGroup(View view) {
        context = view.getContext();

        //连麦者信息
        userGroup = (Group) view.findViewById(R.id.userinfo_user_group);
        // Binding the avatar, name and drunken text to the constraint Group makes the Group's
        // visibility apply to all three views together.
        userGroup.setReferencedIds(new int[]{R.id.userinfo_user_sdv, R.id.userinfo_user_name_tv, R.id.userinfo_user_drunken_value_tv});
        locationGroup = view.findViewById(R.id.userinfo_location_group);

        avatarMask = (TextView) view.findViewById(R.id.userinfo_avtar_mask);//蒙板遮罩
        topicText = (TextView) view.findViewById(R.id.userinfo_topic_tv);

        //连麦者头像
        avatarView = (SimpleDraweeView) view.findViewById(R.id.userinfo_user_sdv);

        //连麦者昵称和醉酒值
        nameText = (TextView) view.findViewById(R.id.userinfo_user_name_tv);
        drunkenText = (TextView) view.findViewById(R.id.userinfo_user_drunken_value_tv);
        followIcon = (ImageView) view.findViewById(R.id.userinfo_user_follow_iv);
        followTips = (TextView) view.findViewById(R.id.userinfo_follow_tips);

        //位置相关信息
        locationText = (TextView) view.findViewById(R.id.userinfo_location_tv);
        secretUnlockView = (BarSecretUnlockView) view.findViewById(R.id.bar_secret_unlock_view);
        secretNumLayout = view.findViewById(R.id.userinfo_secret_num_layout);
        secretNumText = (TextView) view.findViewById(R.id.userinfo_secret_num_tv);
        secretNumLayout.setOnClickListener(clickHandler);

        wineAddText = (TextView) view.findViewById(R.id.userinfo_wine_add_anim);//酒值添加时候的提示
        avatarView.setOnClickListener(clickHandler);
        userGroup.setOnClickListener(clickHandler);
        followIcon.setOnClickListener(clickHandler);


        // The initial state hides everything; the user group uses INVISIBLE while the other views
        // use GONE.
        userGroup.setVisibility(View.INVISIBLE);
        locationGroup.setVisibility(View.GONE);
        topicText.setVisibility(View.GONE);
        followTips.setVisibility(View.GONE);
        secretNumLayout.setVisibility(View.GONE);
    }

    private void showTopic(String topic) {
        topicText.setText(topic);
        topicText.setVisibility(View.VISIBLE);
        // Records the new visibility; if the state manager says info should be hidden,
        // saveVisibility hides the topic again right away.
        saveVisibility(topicText);
    }


    /**
     * @description 话题
     */
    public void setTopicText(String topic) {
        if (topicText != null) {
            topicText.setText(topic);
        }
    }

    public void setAvatarMaskVisible(boolean destroy) {

        // true makes the mask VISIBLE and false makes it INVISIBLE.
        avatarMask.setVisibility(destroy ? View.VISIBLE : View.INVISIBLE);
    }

    public void pauseUserInfo() {
        setAvatarMaskVisible(false);
        // Marking the link active keeps showUser from showing the mask again for this link.
        linkActive = true;
    }

    /**
     * Resets the reveal flags, animation flags and stored values so that a new link starts clean.
     * With drunkenValue reset to 0, refreshThresholds sees no downward crossing, and the null
     * listener means this first update fires no rate callback.
     */
    public void startShowLinkUserInfo(int drankenValue, String linkId, Users.User link) {
        LogManager.getInstance().log(TAG, "bar-startShowLinkUserInfo");
        followEnabled = false;
        locationEnabled = false;

        followAnimPlayed = false;
        locationAnimPlayed = false;

        drunkenValue = 0;
        wineRate = 0;
        firstShow = true;
        updateLinkUserInfo(drankenValue, linkId, link, null);
    }

    public void updateLinkUserInfo(int drunkenValue, String linkId, final Users.User link, final OnUpdateLinkUserInfoListener listener) {
        // When the link has ended, the views are hidden and nothing is fetched; otherwise the
        // thresholds are updated even if link is null below.
        if (!BarStateManager.getInstance().busy.get()) {//如果连麦结束
            LogManager.getInstance().log(TAG, "bar-updateLinkUserInfo-link end 1");
            forceHideUserInfo();
            return;
        } else {
            refreshThresholds(drunkenValue);//更新阙值
        }

        if (link == null) {//连麦者信息为null
            return;
        }

        this.linkId = linkId;
        // The callbacks capture link and listener: the topic shown comes from link, and everything
        // else comes from the fetched user.
        BarNetManager.getUserInfo(linkId, link.suid, new ModelRequestListener<UserInfo>() {

            @Override
            public void onFailure(HttpError error, int statusCode, String responseString, UserInfo userInfo) {
                // A failure hides the info only when the link has ended; otherwise the current
                // display stays as it is.
                if (!BarStateManager.getInstance().busy.get()) {//连麦已经结束
                    LogManager.getInstance().log(TAG, "updateLinkUserInfo-link end 3");
                    forceHideUserInfo();
                    return;
                }
            }

            @Override
            public void onResponse(UserInfo userInfo) {
                // Checked first so that no view is touched after the activity has begun finishing.
                if (isActivityFinishing()) {
                    return;
                }

                if (!BarStateManager.getInstance().busy.get()) {//连麦已经结束
                    LogManager.getInstance().log(TAG, "bar-updateLinkUserInfo-link end 2");
                    forceHideUserInfo();
                    return;
                }

                if (userInfo != null && userInfo.user != null) {
                    // Runs after refreshThresholds, so showUser and setLocation read followEnabled
                    // and locationEnabled for the new drunken value.
                    showTopic(link.topic);
                    user = userInfo.user;
                    showUser(user);

                    setLocation(user.location);
                    showSecretNum(user.secret);
                    updateWineRate(user.wine_rate, listener);
                }
            }

            @Override
            public void onAsyncResponse(UserInfo response) {
            }
        });
    }

    /**
     * For example, with wineRate 3, rate 5 calls onWineRateChanged(5); a later rate of 5 skips the
     * callback but still redraws the stage name.
     */
    public void updateWineRate(int rate, OnUpdateLinkUserInfoListener listener) {
        if (rate != wineRate) {
            if (listener != null) {
                listener.onWineRateChanged(rate);
            }
        }

        setDrunkenValue(rate);//设置酒值
    }

    private void refreshThresholds(int drunkenValue) {
        //检查两个动画状态
        if (this.drunkenValue >= BarResManager.getInstance().getRelationMin() && drunkenValue < BarResManager.getInstance().getRelationMin()) {
            followAnimPlayed = false;
        }

        if (this.drunkenValue >= BarResManager.getInstance().getRelationMiddle() && drunkenValue < BarResManager.getInstance().getRelationMiddle()) {
            locationAnimPlayed = false;
        }

        //用酒值来控制是否显示用户名，和位置信息
        if (drunkenValue >= BarResManager.getInstance().getRelationMiddle()) {
            locationEnabled = true;
        } else {
            locationEnabled = false;
        }

        if (drunkenValue >= BarResManager.getInstance().getRelationMin()) {
            followEnabled = true;
        } else {
            followEnabled = false;
        }


        // Stored last so that the crossing checks above compare the old value against the new one.
        this.drunkenValue = drunkenValue;
    }

    /**
     * @description 用户的名字等基本信息
     */
    private void showUser(UserInfo.User user) {
        // The mask appears only on the first user render of a link, and only when pauseUserInfo
        // has not set linkActive.
        if (firstShow && !linkActive) {
            setAvatarMaskVisible(true);
            firstShow = false;
        }
        userGroup.setVisibility(View.VISIBLE);
        saveVisibility(userGroup);

        setFollowState(user.followed);//设置关注按钮状态

        FrescoImageLoader.getInstance().displayImage(avatarView, user.avatar);

        setNickname(user.nickname);
    }

    private void setNickname(String nickname) {
        // Either an empty nickname or a value below the follow threshold shows the placeholder
        // instead of the real name.
        if (TextUtils.isEmpty(nickname)) {
            nickname = "昵称保密中";
        }
        if (!followEnabled) {
            nickname = "昵称保密中";
        }
        nameText.setText(nickname);
    }


    /**
     * @description 判断是否已经关注，并且检测最小值
     */
    private void setFollowState(boolean followed) {
        //已经关注，并且可以关注
        if (followed && followEnabled) {
            //隐藏加号
            ViewGroup.LayoutParams params = userGroup.getLayoutParams();
            // The group is 124dp wide without the plus icon and 148dp with it, so it narrows by
            // 24dp once the user is followed.
            params.width = DisplayUtils.dip2px(124);
            userGroup.setLayoutParams(params);

            //将加号和提示隐藏
            followIcon.setVisibility(View.GONE);
            followTips.setVisibility(View.GONE);
        } else {
            //将加号显现出来
            ViewGroup.LayoutParams params = userGroup.getLayoutParams();
            params.width = DisplayUtils.dip2px(148);
            userGroup.setLayoutParams(params);
            followIcon.setVisibility(View.VISIBLE);
            // Below the threshold the plus uses its disabled image, and tapping it shows the tip
            // instead of sending a follow.
            if (!followEnabled) {
                followIcon.setImageResource(R.drawable.bar_follow_disable3x);
            } else {
                followIcon.setImageResource(R.drawable.bar_follow_enable3x);
                // Plays once until refreshThresholds re-arms it; the loaded Animation is cached
                // and reused on later plays.
                if (!followAnimPlayed) {
                    followAnimPlayed = true;
                    if (followAnim == null) {
                        followAnim = AnimationUtils.loadAnimation(AppEnv.getContext(), R.anim.bar_user_follow_anim);
                    }
                    followIcon.startAnimation(followAnim);
                }
            }
        }

        saveVisibility(followIcon);
    }

    private void setLocation(String location) {
        // The placeholder is used both when the location is not yet unlocked and when it is
        // unlocked but empty.
        if (!locationEnabled) {
            location = "位置：保密中";
        } else {
            if (TextUtils.isEmpty(location)) {
                location = "位置：保密中";
            }
        }

        locationText.setText(location);

        // The group is always made visible first; saveVisibility below may hide it again when info
        // should be hidden.
        locationGroup.setVisibility(View.VISIBLE);
        // Animates only when the location is enabled, info is not hidden, and the animation has
        // not already played for this crossing.
        if (locationEnabled && !BarStateManager.getInstance().shouldHideInfo() && !locationAnimPlayed) {
            locationAnimPlayed = true;
            if (locationAnim == null) {
                locationAnim = AnimationUtils.loadAnimation(AppEnv.getContext(), R.anim.bar_user_location_anim);
            }
            locationGroup.startAnimation(locationAnim);
        }
        saveVisibility(locationGroup);
    }

    public void showSecretNum(UserInfo.SecretNum secretNum) {
        // A null count or a total of zero or less hides the layout. Otherwise the text reads
        // known/total, with each number passed through NumberUtils.formatCount.
        if (secretNum == null || secretNum.total <= 0) {
            secretNumLayout.setVisibility(View.GONE);
        } else {
            secretNumLayout.setVisibility(View.VISIBLE);
            knownSecretNum = secretNum.known;
            secretNumText.setText(NumberUtils.formatCount(secretNum.known) + "/" + NumberUtils.formatCount(secretNum.total));
        }
        saveVisibility(secretNumLayout);
    }

    public void setSecretTotal(int total) {
        // Totals of zero or less are ignored; the known count comes from the last showSecretNum
        // and is 0 if that has never run.
        if (total > 0) {
            secretNumText.setText(NumberUtils.formatCount(knownSecretNum) + "/" + NumberUtils.formatCount(total));
        }
    }


    /**
     * @description 设置酒值
     */
    private void setDrunkenValue(int wineRate) {
        this.wineRate = wineRate;
        // The label shown is the stage name that the resource manager maps from the rate, not the
        // number itself.
        drunkenText.setText(BarResManager.getInstance().getStageName(wineRate));
    }

    public int getWineRate() {
        return wineRate;
    }

    public void showDrunkenAdd(int addRate) {
        // A zero change is skipped while the drunken text is off screen. Otherwise a positive
        // change shows a plus sign, so 5 reads +5, while -2 shows its own minus sign.
        if (addRate == 0 && !drunkenText.isShown()) {
            return;
        }
        if (!BarStateManager.getInstance().shouldHideInfo()) {
            if (wineAddText == null) {
                return;
            }
            wineAddText.setVisibility(View.VISIBLE);
            wineAddText.setText("醉酒值" + (addRate > 0 ? "+" : "") + addRate);
            if (drunkenAddAnim == null) {
                drunkenAddAnim = AnimationUtils.loadAnimation(context, R.anim.bar_drunken_value_add_anim);
            }
            // The listener on the cached Animation is replaced on each call; when the animation
            // ends, the hint returns to INVISIBLE unless the activity is finishing.
            drunkenAddAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isActivityFinishing()) {
                        return;
                    }

                    if (wineAddText != null) {
                        wineAddText.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            wineAddText.startAnimation(drunkenAddAnim);
        }
    }

    public void onSecretSync(BarSecretSyncMessage msg) {
        // Acts only while the count layout is on screen, and places the unlock view 5dp left of
        // the layout's left edge.
        if (secretNumLayout.isShown()) {
            int x = secretNumLayout.getLeft() - DisplayUtils.dip2px(5);
            secretUnlockView.show(x, msg);
        }
    }

    private String buildInviteUrl(String url) {
        // The URL carries the current linkId as invitedid and a fixed height of 400.
        Map<String, String> params = new HashMap<>();
        params.put("invitedid", linkId);
        params.put("height", "400");
        return HttpUtils.buildUrl(url, params);
    }

    /**
     * Unlike onStopLink, this records visibilities before hiding and leaves linkActive as it is.
     */
    private void forceHideUserInfo() {
        LogManager.getInstance().log(TAG, "forceHideUserInfoGroup");
        saveAndHide();
        setAvatarMaskVisible(false);
        locationEnabled = false;
        locationAnimPlayed = false;
    }

    /**
     * Hides without recording visibilities, ends the active link state, and posts a
     * FinishDialogBean(true) on the default bus.
     */
    public void onStopLink() {
        hideContent();

        setAvatarMaskVisible(false);
        linkActive = false;
        locationEnabled = false;
        locationAnimPlayed = false;
        LogManager.getInstance().log(TAG, "bar-onStopLink");

        EventBusManager.getInstance().getDefaultBus().post(new FinishDialogBean(true));

    }

    /**
     * Hides the views directly without recording anything; the unlock view is hidden through its
     * own hide method.
     */
    public void hideContent() {
        userGroup.setVisibility(View.INVISIBLE);
        locationGroup.setVisibility(View.GONE);
        topicText.setVisibility(View.GONE);
        followIcon.setVisibility(View.GONE);
        followTips.setVisibility(View.GONE);
        secretNumLayout.setVisibility(View.GONE);
        secretUnlockView.hide();
    }

    public void saveAndHide() {
        // Clears the map and then records five views before hiding them. followTips is hidden but
        // not recorded, so a later restore leaves it hidden.
        savedVisibilities.clear();
        savedVisibilities.put(userGroup, userGroup.getVisibility());
        savedVisibilities.put(locationGroup, locationGroup.getVisibility());
        savedVisibilities.put(followIcon, followIcon.getVisibility());
        savedVisibilities.put(topicText, topicText.getVisibility());
        savedVisibilities.put(secretNumLayout, secretNumLayout.getVisibility());
        hideContent();
    }

    private Map<View, Integer> savedVisibilities = new HashMap<>();

    private void saveVisibility(View view) {
        // While busy, the view's current visibility is recorded; otherwise GONE is recorded, so a
        // later restore keeps the view hidden.
        if (BarStateManager.getInstance().busy.get()) {//在连麦过程中
            savedVisibilities.put(view, view.getVisibility());
        } else {
            savedVisibilities.put(view, View.GONE);
        }

        // The view is hidden only after its visible state has been recorded, so restoreVisibility
        // can bring it back once info may be shown again.
        if (BarStateManager.getInstance().shouldHideInfo()) {
            view.setVisibility(View.GONE);
        }
    }

    public void restoreVisibility() {
        try {
            // Exceptions thrown while restoring are caught and ignored, so views after a failing
            // entry may be left unrestored.
            for (Map.Entry<View, Integer> entry : savedVisibilities.entrySet()) {
                View view = entry.getKey();
                if (view != null) {
                    view.setVisibility(entry.getValue());
                }
            }
        } catch (Exception e) {

        }
    }

    private boolean isActivityFinishing() {
        // The context comes from the constructor's view and is cast to Activity here.
        return context == null || ((Activity) context).isFinishing();
    }

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.userinfo_secret_num_layout:
                    long curTime = SystemClock.elapsedRealtime();
                    // Taps within 500ms of the previous tap are dropped but still move
                    // lastClickTime. A steady run of taps 300ms apart therefore opens the dialog
                    // only once.
                    if (curTime - lastClickTime < 500) {
                        lastClickTime = curTime;
                        return;
                    }

                    lastClickTime = curTime;
                    if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                        ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                        return;
                    }
                    JumpUtils.H5Dialog.openDialog(buildInviteUrl(HttpConstant.Bar.SECRET_NUM_URL)).launch();
                    break;
                case R.id.userinfo_user_follow_iv:
                    if (UserUtils.isLogin()) {//用户登录了
                        if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                            ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                            return;
                        }
                        int followThreshold = BarResManager.getInstance().getRelationMin();
                        // Below the min threshold, a tap shows the tip, unless it is already
                        // shown, and schedules its removal after 5000ms. At or above the
                        // threshold, a follow request is sent for the fetched user.
                        if (drunkenValue < followThreshold) {
                            if (followTips.isShown()) {
                                return;
                            }
                            followTips.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(HIDE_TIPS_MESSAGE, 5000);
                        } else {
                            UserNetHelper.followUser(user.uid, "");
                        }
                    } else {
                        if (context != null) {
                            ActivityJumpUtils.jumpLoginActivity((Activity) context);
                        }
                    }
                    break;
                case R.id.userinfo_user_sdv:
                    // There is no break, so an avatar tap logs its event and then falls through to
                    // the same notifyUserClick as a group tap.
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "click_effects_vitual");
                    // 继续执行头像组的点击处理
                case R.id.userinfo_user_group:
                    notifyUserClick();
                    break;
            }
        }
    };

    private long lastClickTime = 0;

    private static final int HIDE_TIPS_MESSAGE = 0x100;

    /**
     * WeakHandler is given this class as its IHandler, and the delayed tip-hide message arrives in
     * handleMessage below.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void handleMessage(Message message) {
        if (message.what == HIDE_TIPS_MESSAGE) {
            // A finishing activity skips the hide, since the views may already be going away.
            if (isActivityFinishing()) {
                return;
            }
            if (followTips != null) {
                followTips.setVisibility(View.GONE);
            }
        }
    }

    public void onFollowResult(UserBean bean) {
        if (bean == null) {
            return;
        }
        // Results for any other user are ignored; the match is on uid against the user currently
        // shown.
        if (user != null && TextUtils.equals(user.uid, bean.mUserId)) {
            if (bean.errno != 0) {
                if (TextUtils.isEmpty(bean.errmsg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.toast_operation_failed);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), bean.errmsg);
                }
            } else {
                ToastUtils.showToastRes(context, R.string.toast_focus_success);
                // On success the follow state is redrawn as followed and the cached user is marked
                // followed, so later renders keep the plus icon hidden.
                setFollowState(true);
                if (user != null) {
                    user.followed = true;
                }
                EventAgentWrapper.onFocusSuccess(AppEnv.getContext(), 0);
            }

        }
    }

    private void notifyUserClick() {
        if (clickListener != null) {
            // Passes the current drunken value along with the fetched user, which is null before
            // the first successful fetch.
            clickListener.onUserClick(drunkenValue, user);
        }
    }

    /**
     * Stops running animations and cancels any pending tip-hide message, so the handler does not
     * touch the views afterwards.
     */
    public void clearAnimations() {
        if (wineAddText != null) {
            wineAddText.clearAnimation();
        }

        if (followIcon != null) {
            followIcon.clearAnimation();
        }

        if (locationGroup != null) {
            locationGroup.clearAnimation();
        }

        handler.removeMessages(HIDE_TIPS_MESSAGE);
    }

    public void setClickListener(OnClickUserInfoListener listener) {
        this.clickListener = listener;
    }

    public interface OnClickUserInfoListener {
        void onUserClick(int drankenValue, UserInfo.User user);
    }

    /**
     * Fires only when a fetched rate differs from the last one drawn.
     */
    public interface OnUpdateLinkUserInfoListener {
        void onWineRateChanged(int rate);
    }
}
