/*
 * Renders the end-of-stream screen, which shows a blurred background, the author's avatar, name
 * and description, and the watch, praise and duration figures. It also has a follow button, share
 * buttons and an embedded LiveFinishViewWatchError panel for recommendations. Callers fill it
 * through setFinishData or setAuthor; these store the feed, author and relateId, configure a
 * LiveShareManager and mirror author details into the panel, while setMode chooses the layout.
 * Share taps save a screenshot of parts of the view to a file and hand its path to the share
 * manager. setMode should run before the data calls, because updateFollow shows the follow button
 * only when the mode is MODE_FINISH.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.share.LiveShareManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.RoundedImageView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveFinishView extends RelativeLayout implements View.OnClickListener {

    private SimpleDraweeView backgroundImage;
    private RoundedImageView userAvatar;
    private View topCloseView;
    private TextView usernameText;
    private TextView titleText;
    private TextView huajiaodouText;
    private TextView durationText;
    private TextView peopleText;
    private TextView praiseText;
    private TextView followButton;
    private TextView closeButton;
    private TextView shareWeiboButton;
    private TextView shareZoneButton;
    private TextView shareWeixinButton;
    private TextView shareQqButton;
    private TextView finishTipText;
    private TextView shareTipText;
    private TextView huajiaodouTipText;
    private LinearLayout shareLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout topLayout;
    private RelativeLayout screenTipLayout;
    private ScrollView scrollView;

    public TextView getFollowButton(){
        return followButton;
    }

    public TextView getCloseButton(){
        return closeButton;
    }

    /**
     * Routes both the top close view and the bottom close button to the caller's listener. This
     * replaces the listener that init put on closeButton, which finished the Activity.
     */
    public void setCloseListener(View.OnClickListener listener) {
        topCloseView.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    /**
     * The call is ignored if the top close view was not found in the layout.
     */
    public void setTopCloseVisible(boolean visible) {
        if (topCloseView != null) {
            if (visible) {
                topCloseView.setVisibility(VISIBLE);
            } else {
                topCloseView.setVisibility(GONE);
            }
        }
    }

    public void setFinishTip(String tip) {
        if (finishTipText != null) {
            finishTipText.setText(tip);
        }
    }
    /**
     * Keeps the visible flag read by isShowing. On becoming visible with a non-empty relateId, it
     * asks the embedded panel to reload feed info for that id.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            visible = true;
            if (watchErrorView != null && !TextUtils.isEmpty(relateId)) {
                watchErrorView.loadFeedInfo(relateId);
            }
        } else {
            visible = false;
        }
    }

    /**
     * Id of the finished stream. It stays empty until setFinishData or setAuthor sets it, and is
     * used for follow requests, sharing and the panel's feed reload.
     */
    private String relateId = "";
    /**
     * Guards saveScreenshot, so the share image is captured once and its file is reused by later
     * shares.
     */
    private AtomicBoolean screenshotTaken = new AtomicBoolean();
    private LiveFinishViewWatchError watchErrorView = null;
    private LiveShareManager shareManager;
    private BaseFocusFeed feed;
    private AuchorBean author;

    private boolean visible = false;

    /**
     * Values for setMode: the normal finish page, the end of a replay and the end of a live
     * stream. The last two hide the summary and show the recommendation panel.
     */
    public static final int MODE_FINISH = 1;
    public static final int MODE_REPLAY_END = 2;
    public static final int MODE_LIVE_END = 3;

    /**
     * Starts at 0, which matches no mode, so the follow button stays hidden until
     * setMode(MODE_FINISH) has run.
     */
    private int mode;

    public LiveFinishView(Context context) {
        super(context);
        init(context);
    }

    public LiveFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View allNumLayout;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Resets the screenshot flag, inflates the layout into this view and attaches the click
     * handlers. The share tip and the embedded panel start hidden, and the panel is given this
     * view as its parent container.
     */
    private void init(Context context) {
        this.context = context;
        screenshotTaken.set(false);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.live_finish_new, this);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.finish_bg);
        finishTipText = (TextView) findViewById(R.id.finish_tip);
        userAvatar = (RoundedImageView) findViewById(R.id.finish_img_user);
        userAvatar.setOnClickListener(this);
        usernameText = (TextView) findViewById(R.id.finish_text_username);
        durationText = (TextView) findViewById(R.id.finish_text_duration);
        peopleText = (TextView) findViewById(R.id.finish_text_people);
        praiseText = (TextView) findViewById(R.id.finish_text_praise);
        followButton = (TextView) findViewById(R.id.finish_custom);
        closeButton = (TextView) findViewById(R.id.finish_close);
        closeButton.setOnClickListener(this);
        topCloseView = findViewById(R.id.top_finish_close);
        titleText = (TextView) findViewById(R.id.finish_text_title);
        huajiaodouText = (TextView) findViewById(R.id.finish_text_huajiaodou);
        shareLayout = (LinearLayout) findViewById(R.id.finish_share_layout);
        shareWeiboButton = (TextView) findViewById(R.id.finish_share_weibo);
        shareZoneButton = (TextView) findViewById(R.id.finish_share_weixin_zone);
        shareWeixinButton = (TextView) findViewById(R.id.finish_share_weixin);
        shareQqButton = (TextView) findViewById(R.id.finish_share_qq);
        screenTipLayout = (RelativeLayout) findViewById(R.id.finish_share_screen_tip);
        shareTipText = (TextView) findViewById(R.id.tv_share_tips);
        huajiaodouTipText = (TextView) findViewById(R.id.finish_text_huajiaodou_tip);
        allNumLayout = findViewById(R.id.layout_all_num);
        watchErrorView = (LiveFinishViewWatchError) findViewById(R.id.live_finish_view_error);
        scrollView = (ScrollView) findViewById(R.id.live_finish_scrollview);
        // When the panel's recommendations load, the scroll view jumps back to the top.
        watchErrorView.setFinishWonderfulViewListener(new LiveFinishViewWatchError.FinishWonderfulViewListener() {

            @Override
            public void onRecommendLoaded() {
                scrollView.scrollTo(0, 0);
            }

        });
        shareWeiboButton.setOnClickListener(this);
        shareZoneButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);
        shareTipText.setVisibility(GONE);
        watchErrorView.setVisibility(GONE);
        watchErrorView.setParentContainer(this);
    }

    /**
     * Either argument may be null. A non-empty feed location is copied onto the author bean, so
     * the caller's bean is modified. If the feed has no image, the author's avatar becomes the
     * share image, and a non-empty title is formatted before sharing. At the end the follow state
     * is applied again with the bean's uid, which is empty when bean is null.
     */
    public void setFinishData(BaseFocusFeed baseFocusFeed, AuchorBean bean) {
        this.feed = baseFocusFeed;
        if (shareManager == null) {
            shareManager = new LiveShareManager(getContext());
        }
        if (bean != null && baseFocusFeed != null && !TextUtils.isEmpty(baseFocusFeed.location)) {
            bean.location = baseFocusFeed.location;
        }
        String title = "";
        String uid = "";
        String imageUrl = "";
        String verifyName = "";
        boolean followed = false;
        boolean isSelf = false;
        if (bean != null) {
            author = bean;
            uid = bean.uid;
            followed = bean.followed;
            // equals is called on UserUtils.getUserId(), so a null bean.uid gives false instead of
            // throwing.
            isSelf = UserUtils.getUserId().equals(bean.uid);
            verifyName = bean.getVerifiedName();
            bindAuthor(author);
        }
        if (baseFocusFeed != null) {
            relateId = baseFocusFeed.relateid;
            title = baseFocusFeed.title;
            imageUrl = baseFocusFeed.image;
            bindFeed(baseFocusFeed);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            if (author != null) {
                imageUrl = author.avatar;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            title = StringUtils.formatTitle(title);
        }
        shareManager.setShareInfo(uid,
                relateId,
                title,
                isSelf,
                verifyName,
                1,
                imageUrl
        );
        shareManager.setPageInfo(author != null ? author.getUid() : "", "watch_finish", "live");
        updateFollow(followed, uid);
    }

    /**
     * Used when only the relate id and the author are known. It updates the panel's relate id.
     * With a non-null bean, it binds the author and sets share info with an empty title and the
     * avatar as the image. The location comes from a feed stored earlier by setFinishData, if
     * there is one. Counts and duration are not touched.
     */
    public void setAuthor(String relateId, AuchorBean bean) {
        if (feed != null) {
            if (bean != null && !TextUtils.isEmpty(feed.location)) {
                bean.location = feed.location;
            }
        }
        if (shareManager == null) {
            shareManager = new LiveShareManager(getContext());
        }
        this.relateId = relateId;
        if (watchErrorView != null) {
            watchErrorView.setRelateId(relateId);
        }
        if (bean != null) {
            author = bean;
            boolean isSelf = UserUtils.getUserId().equals(bean.uid);
            bindAuthor(bean);
            String imageUrl = "";
            imageUrl = bean.avatar;
            shareManager.setShareInfo(bean.uid,
                    relateId,
                    "",
                    isSelf,
                    bean.getVerifiedName(),
                    1,
                    imageUrl
            );
            shareManager.setPageInfo(author != null ? author.getUid() : "", "watch_finish", "live");
        }
    }

    /**
     * The blurred background uses avatar_l and falls back to avatar when that is empty.
     * loadBackground acts only on its first call, so a later author does not change the
     * background.
     */
    private void bindAuthor(AuchorBean bean) {
        if (TextUtils.isEmpty(bean.avatar_l)) {
            loadBackground(bean.avatar);
        } else {
            loadBackground(bean.avatar_l);
        }
        bindAvatar(bean.avatar, bean.getVerifiedType(), bean.getTuHaoMedal());
        bindUsername(bean.getVerifiedName());
        bindTitle(bean.getVerifiedDes());
        huajiaodouTipText.setText(PreferenceManager.getHuajiaodouTip());
        updateFollow(bean.followed, bean.uid);
        watchErrorView.setUserId(bean.uid);
        watchErrorView.setmAuchorBean(bean);
    }

    private void bindFeed(BaseFocusFeed feed) {
        // Counts are shown as plain decimal strings. Only a ReplayFeed carries a duration, and any
        // other feed or a duration of zero or less shows 00:01.
        setWatches(String.valueOf(feed.watches));
        setPrarses(String.valueOf(feed.praises));
        long ms = 0;
        if (feed instanceof ReplayFeed) {
            ms = (((ReplayFeed) feed).duration);
        }
        // The duration is passed to TimeUtils.formatDurationWithUnit with ":" as the separator.
        if (ms > 0) {
            bindDuration(TimeUtils.formatDurationWithUnit(ms, ":"));
        } else {
            bindDuration("00:01");
        }
    }

    /**
     * The avatar URL, verified type and medal value are mirrored into the embedded panel's header.
     */
    private void bindAvatar(String url, int verifiedType, int verifiedDesc) {
        FrescoImageLoader.getInstance().loadImage(userAvatar, url);
        userAvatar.setVerified(verifiedType, verifiedDesc);
        watchErrorView.setHeaderIcon(url, verifiedType, verifiedDesc);
    }

    public void setIncome(String income) {
        huajiaodouText.setText(income);
    }

    private void bindTitle(String title) {
        titleText.setText(title);
    }

    private void bindUsername(String name) {
        usernameText.setText(name);
        watchErrorView.setUserName(name);
    }

    /**
     * Null or empty input shows 0, and setPrarses below does the same.
     */
    public void setWatches(String watches) {
        if (TextUtils.isEmpty(watches)) {
            peopleText.setText("0");
            return;
        }
        peopleText.setText(watches);
    }

    public void setFollowed(boolean followed, String creator, String relateid) {
        updateFollow(followed, creator);
    }

    /**
     * The button is shown with the follow label, and this view as its listener, only when the
     * creator is not followed, the creator id is non-empty and the mode is MODE_FINISH. Otherwise
     * it is hidden with the followed label. The panel receives the follow state in both cases.
     */
    private void updateFollow(boolean followed, String creator) {
        if (!followed && !TextUtils.isEmpty(creator) && mode == MODE_FINISH) {
            followButton.setVisibility(VISIBLE);
            followButton.setText(StringUtils.getString(R.string.follow, new Object[0]));
            followButton.setOnClickListener(this);
        } else {
            followButton.setText(StringUtils.getString(R.string.followed, new Object[0]));
            followButton.setVisibility(GONE);
        }
        watchErrorView.setFollowed(followed, creator);
    }

    public void setPrarses(String praises) {
        if (TextUtils.isEmpty(praises)) {
            praiseText.setText("0");
            return;
        }
        praiseText.setText(praises);
    }

    private void bindDuration(String duration) {
        durationText.setText(duration);
    }

    /**
     * MODE_FINISH shows the tip and the share row and hides the panel. Both end modes hide the
     * share row and the top and bottom sections, and use INVISIBLE on the counts row so its space
     * is kept. They also show the panel, refresh its recommendations and set its title. Any other
     * value only stores the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_FINISH:
                followButton.setVisibility(GONE);
                finishTipText.setVisibility(VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                watchErrorView.setVisibility(GONE);
                break;
            case MODE_REPLAY_END:
                followButton.setVisibility(GONE);
                finishTipText.setVisibility(VISIBLE);
                shareLayout.setVisibility(GONE);
                allNumLayout.setVisibility(INVISIBLE);
                topLayout.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
                watchErrorView.setVisibility(VISIBLE);
                watchErrorView.refreshRecommend();
                watchErrorView.setTitle(StringUtils.getString(R.string.views_playback_end));
                break;
            case MODE_LIVE_END:
                followButton.setVisibility(GONE);
                finishTipText.setVisibility(VISIBLE);
                shareLayout.setVisibility(GONE);
                allNumLayout.setVisibility(INVISIBLE);
                topLayout.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
                watchErrorView.setVisibility(VISIBLE);
                watchErrorView.refreshRecommend();
                watchErrorView.setTitle(StringUtils.getString(R.string.views_live_end));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the share image path on every call but draws only once. The top section, the screen
     * tip and the background are captured and merged into a JPEG at quality 90. If the merge
     * yields null, the flag is cleared so that the next share tries again. Drawing caches are
     * turned off afterwards.
     */
    private String saveScreenshot() {
        String path = FileUtils.getShareImagePath(context);
        if (!screenshotTaken.get()) {
            screenshotTaken.set(true);
            Bitmap topBitmap = BitmapUtils.getViewBitmap(topLayout);
            Bitmap tipBitmap = BitmapUtils.getViewBitmap(screenTipLayout);
            Bitmap backgroundBitmap = BitmapUtils.getViewBitmap(backgroundImage);
            Bitmap merged = BitmapUtils.mergeBitmaps(topBitmap, tipBitmap, null, backgroundBitmap);
            if (merged != null) {
                BitmapUtils.saveBitmap(merged, new File(path), 90, Bitmap.CompressFormat.JPEG);
            } else {
                screenshotTaken.set(false);
            }
            topLayout.setDrawingCacheEnabled(false);
            screenTipLayout.setDrawingCacheEnabled(false);
            backgroundImage.setDrawingCacheEnabled(false);
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_close:
                // Finishes the host when the context is an Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.finish_custom:
                // Following requires login; otherwise the login screen opens. The local followed
                // flag flips before the network call is made, and the button text is updated to
                // match.
                if (UserUtils.isLogin()) {
                    if (author != null) {
                        if (author.followed) {
                            followButton.setText(StringUtils.getString(R.string.follow, new Object[0]));
                            author.followed = false;
                            UserNetHelper.cancelFollow(author.uid);
                        } else {
                            followButton.setText(StringUtils.getString(R.string.followed, new Object[0]));
                            author.followed = true;
                            UserNetHelper.follow(author.uid, relateId);
                        }
                    }
                } else {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                }
                break;
            // An avatar tap opens the author's profile once an author has been bound.
            case R.id.finish_img_user:
                if (author != null) {
                    PersonalActivity.start(context, author.uid, "", 0);
                }
                break;
            // Each share sets the image path from saveScreenshot before sharing, and does nothing
            // if no share manager has been created yet by setFinishData or setAuthor. The Weibo
            // share logs no event.
            case R.id.finish_share_qq:
                EventAgentWrapper.onEvent(getContext(), Events.FINISH_SHARE_QQ);
                if (shareManager != null) {
                    shareManager.setImageUrl(saveScreenshot());
                    shareManager.shareToQq();
                }
                break;
            case R.id.finish_share_weibo:
                if (shareManager != null) {
                    shareManager.setImageUrl(saveScreenshot());
                    shareManager.shareToWeibo();
                }
                break;
            case R.id.finish_share_weixin:
                EventAgentWrapper.onEvent(getContext(), Events.FINISH_SHARE_WEIXIN);
                if (shareManager != null) {
                    shareManager.setImageUrl(saveScreenshot());
                    shareManager.shareToWeixin();
                }
                break;
            case R.id.finish_share_weixin_zone:
                EventAgentWrapper.onEvent(getContext(), Events.FINISH_SHARE_WEIXIN_ZONE);
                if (shareManager != null) {
                    shareManager.setImageUrl(saveScreenshot());
                    shareManager.shareToWeixinCircle();
                }
                break;
        }
    }

    private boolean imageLoaded = false;

    /**
     * Only the first call loads, using a blur radius of 10. The flag is set before the load
     * starts, so a failed load is not retried.
     */
    private void loadBackground(String url) {
        if (imageLoaded) {
            return;
        }
        imageLoaded = true;
        FrescoImageLoader.getInstance().loadBlurredWithRadius(backgroundImage, url, 10);
    }

    /**
     * Passed straight to the embedded panel if it exists.
     */
    public void setOnWatchesLiveRestart(
            LiveFinishViewWatchError.OnWatchesLiveRestart onStayLiveRestart) {
        if (watchErrorView != null) {
            watchErrorView.setOnWatchesLiveRestart(onStayLiveRestart);
        }
    }

    /**
     * Reports the flag kept by the setVisibility override.
     */
    public boolean isShowing() {
        return visible;
    }
}
