/*
 * Host bar for a live feed item: shows the author's id, caption and avatar, plus either a follow
 * button or a fans group entry, or a lottery countdown in their place. setData or
 * setDataFromFocusDetail store the feed; the two buttons are then chosen from author.followed,
 * whether the author is the logged-in user, showFollowButton and lotteryActive. startLottery hides
 * both buttons and shows the countdown, and when it ends the inner listener clears lotteryActive
 * and reapplies visibility. Clicks go to OnHostFocusClickListener, and the follow and fans group
 * clicks also act on their own.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.view.FansGroupEntry;
import com.bralefen.focuslottery.LotteryTimeView;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HostFocusView extends RelativeLayout implements View.OnClickListener {
    private TextView hostIconView;
    private TextView hostIdView;
    private ImageView followButton;
    private FansGroupEntry fansGroupEntry;
    private GoldBorderRoundedView avatarView;
    private OnHostFocusClickListener clickListener;
    private BaseFocusFeed focusFeed;
    private boolean isPRoom;
    private Context context;
    private LotteryTimeView lotteryTimeView;
    private OnLotteryTimeListener lotteryTimeListener;
    private View lotteryBlankView;
    private boolean initialized = false;
    /**
     * Caption width limit while no countdown shows; setLotteryVisible narrows it to 60dp while one
     * does.
     */
    private int collapsedMaxWidth = DisplayUtils.dip2px(80f);
    /**
     * Last shown flag given to applyFollowVisibility; when false, bindFollowState,
     * updateFollowState and the status response leave the buttons alone, and startLottery keeps
     * the countdown hidden.
     */
    private boolean showFollowButton = true;
    /**
     * True from startLottery until the countdown finishes or reset runs; while set,
     * bindFollowState, updateFollowState, applyFollowVisibility and the status response leave both
     * buttons as they are.
     */
    private boolean lotteryActive = false;

    public HostFocusView(Context context) {
        this(context, null);
    }

    public HostFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HostFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HostFocusView);
        initView(context);


        a.recycle();

    }

    public void initView(Context context) {
        // In the layout editor nothing is inflated, so the child views and context stay null.
        if (isInEditMode())
            return;
        this.context = context;

        inflate(context, R.layout.comment_host_focus, this);
        setBackgroundResource(R.color.transparent);
        hostIconView = (TextView) findViewById(R.id.text_host_icon);
        hostIconView.setOnClickListener(this);
        avatarView = (GoldBorderRoundedView) findViewById(R.id.avatar_layout);
        avatarView.setOnClickListener(this);
        hostIdView = (TextView) findViewById(R.id.text_host_id);
        followButton = (ImageView) findViewById(R.id.text_host_follow);
        followButton.setOnClickListener(this);
        fansGroupEntry = (FansGroupEntry) findViewById(R.id.text_fans_group_entry);
        fansGroupEntry.setOnClickListener(this);


        lotteryTimeView = (LotteryTimeView) findViewById(R.id.lottery_time);
        lotteryTimeView.setOnClickListener(this);
        lotteryBlankView = findViewById(R.id.lottery_time_blank);
    }


    public void setData(BaseFocusFeed feed) {

        // Only a switch between two feeds with different author ids dismisses an open fans group
        // dialog, and only under a FragmentActivity; a first feed or a null one dismisses nothing.
        if (focusFeed != null && feed != null && !TextUtils.equals(focusFeed.getAuthorId(), feed.getAuthorId())) {
            // 消失守护

            Context context = getContext();

            if (context instanceof FragmentActivity) {
                FansGroupDialogFragment.dismissFansGroup((FragmentActivity) context);
            }
        }

        this.focusFeed = feed;
        bindFeed(feed);

    }

    public void setCaptionTitle(String title) {
        if (hostIconView != null) {
            hostIconView.setText(title);
        }
    }

    public void setPRoom(boolean isPRoom) {
        this.isPRoom = isPRoom;
    }

    private void bindFeed(BaseFocusFeed feed) {
        if (feed != null && feed.author != null) {
            // Id shown: the noble mystery id when isPRoom is set and mystery_online is true, else
            // display_uid when non-empty, else uid. A null feed or author leaves all views
            // unchanged.
            if (isPRoom && feed.author.noble != null && feed.author.noble.mystery_online) {
                hostIdView.setText("@" + feed.author.noble.mystery_id);
            } else {
                if (TextUtils.isEmpty(feed.author.display_uid))
                    hostIdView.setText("@" + feed.author.uid);
                else
                    hostIdView.setText("@" + feed.author.display_uid);
            }
            setCaptionTitle(feed.author.getVerifiedName());
            avatarView.loadData(feed.author, null, 0, 0);
        }
    }

    public void reset() {
        // Returns to the no-lottery layout with both buttons hidden and the avatar cleared;
        // showFollowButton and the feed are kept.
        lotteryActive = false;
        setCaptionTitle("");

        followButton.setVisibility(View.GONE);
        fansGroupEntry.setVisibility(View.GONE);
        avatarView.loadData(null, null, 0, 0);
        lotteryTimeView.reset();
        setLotteryVisible(false);
    }

    // 隐藏或者显示关注按钮 守护按钮
    public void setFollowViewsSuspended(boolean flag) {
        // Suspending saves each button's visibility in its view tag before hiding it, and resuming
        // casts that tag back to int, so a false call needs an earlier true call.
        if (flag) {
            if (followButton != null) {
                followButton.setTag(followButton.getVisibility());
            }
            if (fansGroupEntry != null) {
                fansGroupEntry.setTag(fansGroupEntry.getVisibility());
            }
            followButton.setVisibility(GONE);
            fansGroupEntry.setVisibility(GONE);
        } else {
            if (followButton != null) {
                followButton.setVisibility((int) followButton.getTag());
            }
            if (fansGroupEntry != null) {
                fansGroupEntry.setVisibility((int) fansGroupEntry.getTag());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_layout:
            case R.id.text_host_icon:
                // Avatar and caption clicks are both reported as avatar clicks.
                if (clickListener != null) {
                    clickListener.onAvatarClick();
                }
                break;
            case R.id.text_host_follow: {
                // Needs a feed with an author, whose uid and relateid go into the follow request.
                // onFollowClick fires whether or not the user was logged in.
                if (UserUtils.isLoggedIn()) {
                    UserNetHelper.followUser(focusFeed.author.uid, focusFeed.relateid);
                    OpenAppNotificationApi.getInstance().notifyIfNeeded(getContext());
                } else {
                    if (context != null) {
                        ActivityJumpUtils.jumpLoginActivity((Activity) context);
                    }
                }
                if (clickListener != null) {
                    clickListener.onFollowClick();
                }
            }
            break;
            case R.id.lottery_time: {
                if (clickListener != null) {
                    clickListener.onLotteryClick(lotteryTimeView.getRemainingTime());
                }
                break;
            }
            case R.id.text_fans_group_entry:
            {

                // The fans group dialog opens only when there is a context, the user is logged in
                // (otherwise the login screen opens), the author has a uid and the context is an
                // Activity.
                if (context == null) {
                    break;
                }

                if (!UserUtils.isLoggedIn()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) context);
                    break;
                }

                if (focusFeed == null || focusFeed.author == null || TextUtils.isEmpty(focusFeed.author.uid)) {
                    break;
                }

                if (!(context instanceof Activity)) {
                    break;
                }

                FansGroupDialogFragment.showForAuthor((Activity) context, focusFeed.author, "living");
            }

            break;
        }
    }

    public void setOnHostFocusClickListener(OnHostFocusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFollowButtonFansGroupVisibility(boolean followVisible, boolean fanVisible) {
        // Sets both buttons directly, without checking lotteryActive or showFollowButton.
        if (followVisible) {
            followButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.GONE);
        }

        if (fanVisible) {
            fansGroupEntry.setVisibility(View.VISIBLE);
        } else {
            fansGroupEntry.setVisibility(View.GONE);
        }
    }

    public AuchorBean getAuthor() {
        if (focusFeed != null && focusFeed.author != null) {
            return focusFeed.author;
        } else {
            return null;
        }
    }

    public interface OnHostFocusClickListener {
        void onAvatarClick();

        void onFollowClick();

        void onLotteryClick(long remainingTime);
    }

    public void updateFollowState(boolean follow) {
        // Unfollowing another user's author stores followed as false and shows the follow button
        // in place of the fans entry.
        if (focusFeed != null && focusFeed.author != null
                && !UserUtils.getUserId().equals(focusFeed.author.uid)
                && !follow) {
            focusFeed.author.followed = follow;
            // During a lottery the flag is still stored above, so the visibility pass after the
            // countdown uses it.
            if (lotteryActive) {
                return;
            }
            if (showFollowButton) {
                followButton.setVisibility(View.VISIBLE);
                fansGroupEntry.setVisibility(View.GONE);
            }

        } else {

            // A follow, or any call for the user's own author or with no feed, lands here; the
            // followed flag is stored only for another user's author, then the fans entry replaces
            // the follow button.
            if (focusFeed != null && focusFeed.author != null
                    && !UserUtils.getUserId().equals(focusFeed.author.uid)) {
                focusFeed.author.followed = follow;
            }

            if (lotteryActive) {
                return;
            }
            if (showFollowButton) {
                followButton.setVisibility(View.GONE);
                fansGroupEntry.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void applyFollowVisibility(boolean shown, boolean lottery) {
        // shown is stored before the feed check, so it applies to later calls even when no feed is
        // set yet.
        showFollowButton = shown;

        if (focusFeed == null || focusFeed.author == null) {
            return;
        }
        // While a lottery runs only the countdown follows shown; the buttons stay hidden.
        if (lotteryActive) {
            // lottery view may not be visible now
            setLotteryVisible(shown);

            return;
        }

        setLotteryVisible(false);

        // With lottery false, the user's own author leaves the buttons as they are, an unfollowed
        // author shows only the follow button and a followed one only the fans entry, and shown
        // false hides both. With lottery true the fans entry follows shown whatever followed is;
        // onFinished passes its cancel flag here.
        if (!lottery) {

            if (TextUtils.equals(focusFeed.author.getUid(), UserUtilsLite.getUserId())) {
                return;
            } else if (!focusFeed.author.followed) {
                followButton.setVisibility(shown && !TextUtils.equals(focusFeed.author.getUid(), UserUtils.getUserId()) ? View.VISIBLE : View.GONE);
                fansGroupEntry.setVisibility(View.GONE);
            } else {
                if (shown) {
                    followButton.setVisibility(View.GONE);
                    fansGroupEntry.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                    fansGroupEntry.setVisibility(View.GONE);
                }
            }
        } else {
            if (shown) {
                followButton.setVisibility(View.GONE);
                fansGroupEntry.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
                fansGroupEntry.setVisibility(View.GONE);
            }
        }
    }

    public void setShowFollow(boolean shown) {
        applyFollowVisibility(shown, false);
    }
    
    /*
     * 联网查询关注用户状态.
     */
    public void requestFollowStatus() {
        ModelRequestListener listener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object result) {
                BaseBean baseBean = (BaseBean) result;
                handleAsyncFollowResult(baseBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
                BaseBean baseBean = (BaseBean) response;
                handleFollowFailure(error, errno, errmsg, baseBean);
            }

            @Override
            public void onResponse(Object response) {
                BaseBean baseBean = (BaseBean) response;
                handleFollowResponse(baseBean);
            }

            // Reads the users object from the response data and takes the flag keyed by the
            // current feed's author uid; a missing key reads as false and shows the follow button.
            // Unparsable data, no feed or no users object leaves the view unchanged, and only the
            // follow button is touched.
            public void handleFollowResponse(BaseBean baseBean) {
                JSONObject json = null;

                try {
                    json = new JSONObject(baseBean.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json == null || focusFeed == null || focusFeed.author == null || TextUtils.isEmpty(focusFeed.author.uid)) {
                    return;
                }

                JSONObject users = json.optJSONObject("users");

                if (users == null) {
                    return;
                }

                boolean follow = users.optBoolean(focusFeed.author.uid);

                if (!lotteryActive && showFollowButton) {
                    followButton.setVisibility(follow ? GONE : VISIBLE);
                }

            }

            public void handleFollowFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {

            }

            public void handleAsyncFollowResult(BaseBean baseBean) {

            }
        };


        // No request is made without an author uid.
        if (focusFeed != null && focusFeed.author != null && !TextUtils.isEmpty(focusFeed.author.uid)) {
            UserNetHelper.checkFollowStatus(focusFeed.author.uid, listener);
        } else {
            return;
        }
    }

    private void bindFollowState(BaseFocusFeed feed) {

        if (feed == null || feed.author == null) {
            return;
        }

        // Unlike applyFollowVisibility, this gives the user's own author the fans entry.
        if (lotteryActive || !showFollowButton) {
            return;
        }

        AuchorBean onwer = feed.author;

        if (!onwer.followed && !TextUtils.equals(onwer.getUid(), UserUtils.getUserId())) {
            // 显示关注
            followButton.setVisibility(View.VISIBLE);
            // 不显示守护入口
            fansGroupEntry.setVisibility(View.GONE);
        } else {
            // 不显示关注
            followButton.setVisibility(View.GONE);
            // 显示守护入口
            fansGroupEntry.setVisibility(View.VISIBLE);
        }

    }

    public void setDataFromFocusDetail(BaseFocusFeed focusFeed, AuchorBean author) {


        // 覆盖整体数据
        BaseFocusFeed feed;
        // Builds a fresh feed with only relateid and the given author: type 3 gives an ImageFeed
        // and every other type a VideoFeed. focusFeed must not be null.
        if (focusFeed.type == 3) {
            feed = new ImageFeed();
            feed.relateid = focusFeed.relateid;
            feed.author = author;

        } else if (focusFeed.type == 4) {
            feed = new VideoFeed();
            feed.relateid = focusFeed.relateid;
            feed.author = author;
        } else {
            feed = new VideoFeed();
            feed.relateid = focusFeed.relateid;
            feed.author = author;
        }

        // setData binds the id, caption and avatar; bindFollowState then picks the button from the
        // new author's followed flag.
        setData(feed);
        bindFollowState(feed);
    }

    public View getFollowButton() {
        return followButton;
    }


    private void setLotteryVisible(boolean visible) {
        if (visible) {
            if (lotteryTimeView != null) {
                lotteryTimeView.setVisibility(VISIBLE);
            }
            if (lotteryBlankView != null) {
                lotteryBlankView.setVisibility(VISIBLE);
            }

            if (hostIconView != null) {
                // Narrows the caption limit from 80dp to 60dp while the countdown and its spacer
                // show.
                hostIconView.setMaxWidth(DisplayUtils.dip2px(60f));
            }
        } else {
            if (lotteryTimeView != null) {
                lotteryTimeView.setVisibility(GONE);
            }
            if (lotteryBlankView != null) {
                lotteryBlankView.setVisibility(GONE);
            }

            if (hostIconView != null) {
                hostIconView.setMaxWidth(collapsedMaxWidth);
            }
        }
    }


    public void startLottery(long remainingTime, boolean liveHost) {
        // A non-positive time starts nothing and leaves all state unchanged.
        if (remainingTime <= 0) {
            return;
        }

        lotteryActive = true;

        lotteryTimeView.startCountdown(remainingTime);
        lotteryTimeView.setLiveHost(liveHost);

        // With showFollowButton false the countdown runs hidden until applyFollowVisibility(true,
        // ...) shows it; the buttons are hidden either way.
        if (showFollowButton) {
            setLotteryVisible(true);
        }
        followButton.setVisibility(View.GONE);
        fansGroupEntry.setVisibility(View.GONE);

        lotteryTimeView.setOnLotteryTimeListener(innerLotteryListener);
    }

    // 私有接口
    private LotteryTimeView.OnLotteryTimeListener innerLotteryListener = new LotteryTimeView.OnLotteryTimeListener() {

        @Override
        public void onTick(long remainingTime) {
            // Each tick is forwarded to the outer listener, if one is set.
            if (lotteryTimeListener != null) {
                lotteryTimeListener.onLotteryTick(remainingTime);
            }
        }

        @Override
        public void onFinished(boolean cancel) {
            // lotteryActive must be cleared before applyFollowVisibility, which would otherwise
            // take its lottery branch and only toggle the countdown.
            lotteryActive = false;

            setLotteryVisible(false);

            applyFollowVisibility(showFollowButton, cancel);
            if (lotteryTimeListener != null) {

                lotteryTimeListener.onLotteryEnd();
            }
        }

    };

    public void setOnLotteryTimeListener(OnLotteryTimeListener listener) {
        lotteryTimeListener = listener;
    }


    public interface OnLotteryTimeListener {
        void onLotteryTick(long remainingTime);

        void onLotteryEnd();
    }

    public void release() {
        // reset runs first, then both listeners are dropped, so later clicks and countdown events
        // are not forwarded.
        reset();
        clickListener = null;
        lotteryTimeListener = null;
    }

    public void setCanShowFansGroup(boolean showFansGroup) {
        if (fansGroupEntry != null) {
            fansGroupEntry.setAllowShow(showFansGroup);
        }
    }
}
