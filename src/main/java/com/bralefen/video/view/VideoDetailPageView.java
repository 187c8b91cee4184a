/*
 * Runs a video detail page on top of BaseDetailPageView. It binds a feed to the player, labels who
 * a video was passed on from, and reacts to playback, seek, gift, comment-input and back-key
 * events. Playback goes through playView, which initViews also stores as playCallback.
 * onProgressUpdate feeds both the seekbar and the thin top progress bar and remembers its first
 * argument in lastProgressMs, which onVideoSingleTap checks before showing or hiding those bars.
 * The comment input dialog is created lazily by getInputController and hides or restores the info
 * and action containers as it shows and dismisses. initViews must run before the other methods,
 * because most of them dereference the views it looks up.
 */
package com.bralefen.video.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.gift.GiftView;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.network.HttpError;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.callback.VideoDetailInputController;
import com.bralefen.video.callback.VideoPlayCallback;
import com.bralefen.video.dialog.VideoDetailInputDialog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.VideoDetailInputDisplayView;
import com.bralefen.video.widget.VideoDetailSeekbarView;
import com.bralefen.views.HorizonalProgressView;

public class VideoDetailPageView extends BaseDetailPageView implements ActivityRotateHelper.RotateListener, GiftView.OnSendGiftSuccessListener, PopupViewObserver, VideoDetailInputDialog.InputDialogCallback, VideoDetailInputView.InputCallback, VideoDetailPlayView.DoubleClickListener, VideoDetailInputDisplayView.InputDisplayCallback {
    public static final String LOG_TAG2 = "VideoDetailPageView";
    //当视频时长大于等于此值时显示上方的进度条
    public static final int PROGRESS_THRESHOLD_MS = 60000;
    /**
     * Set when a single tap pauses playback and cleared when a tap resumes it, so onResume does
     * not reset a video the user paused on purpose.
     */
    private boolean isPausedByUser = false;

    /**
     * 播放控制回调
     */
    private VideoPlayCallback playCallback;

    /**
     * Can be swapped by setPlayView; initViews also keeps the first instance as playCallback.
     */
    private VideoDetailPlayView playView;
    private ViewGroup detailInfoContainer;
    private ViewGroup actionsContainer2;
    private ViewGroup playContainer;
    /**
     * Mirrors setPageVisible and is what canRotate returns, so rotation is allowed only while this
     * page is visible.
     */
    private boolean isPageVisible = true;
    /**
     * Only stored and returned here; onResume sets it when it resumes in the middle of a seek.
     */
    private boolean isOrientationFixed = false;
    /**
     * True only while fromText shows a label for another author; getOriginLabel sets it and
     * onVideoSingleTap only logs it.
     */
    private boolean isShowingOrigin = false;
    /**
     * Set by onVideoSeekStart and cleared by onVideoStart; while it is set, single taps and
     * onResume restart playback instead of toggling it.
     */
    private boolean isVideoSeeking = false;

    private TextView fromText;
    private VideoDetailSeekbarView seekbarView;
    private HorizonalProgressView progressView;
    /*------------------------  添加礼物  ------------------------------*/
    private GiftView giftView2;
    /*------------------------  输入框和评论的切换 ------------------------------*/
    private VideoDetailInputController inputController;

    /*------------------------  特色栏目标签 ------------------------------*/
    private ImageView specialImage;
    /**
     * Set by onVideoStart and cleared by resetFeed; onProgressUpdate only decides the top bar's
     * visibility after a play has started.
     */
    private boolean isPlayStarted = false;
    /**
     * Wall-clock milliseconds at onVideoStart; zero means no start since the last watch-time
     * report, and onVideoInfoReport resets it to zero.
     */
    private long playStartTime = 0;

    @Override
    public void onFailure(HttpError error, int errno, String msg, Object response) {
        // The response is cast, so it must be null or a BaseFocusFeed; any other type throws
        // ClassCastException here.
        handleLoadError(error, errno, msg, (BaseFocusFeed) response);
    }

    @Override
    public void initViews() {
        super.initViews();
        progressView = (HorizonalProgressView) findView(R.id.video_progress_view);
        progressView.setBackColor(getContext().getResources().getColor(R.color.alpha20_white));
        progressView.setColor(getContext().getResources().getColor(R.color.white));
        progressView.setProgress(0);
        // The top bar stays hidden until onProgressUpdate sees a long enough video, or until
        // onPause shows it.
        progressView.hideImmediately();
        playContainer = (ViewGroup) findView(R.id.video_play_container);
        playView = (VideoDetailPlayView) findView(R.id.video_play_view);
        // Player control and player view are the same object, so calls on playCallback act on this
        // view.
        playCallback = playView;
        specialImage = (ImageView) findView(R.id.img_special);
        fromText = (TextView) findView(R.id.txt_video_from);
        fromText.setOnClickListener(this);
        seekbarView = (VideoDetailSeekbarView) findView(R.id.video_seekbar);
        // INVISIBLE rather than GONE keeps the seekbar's layout space while it is hidden.
        seekbarView.setVisibility(View.INVISIBLE);
        giftView2 = (GiftView) findView(R.id.video_gift_view);
        giftView2.setSource(234);
        // Registering as observer routes the gift panel's showPopup and hidePopup calls to this
        // page, which locks and unlocks paging.
        giftView2.setObserver(this);
        giftView2.setOnSendGiftSuccessListener(this);
        detailInfoContainer = (ViewGroup) findView(R.id.video_detail_info);
        actionsContainer2 = (ViewGroup) findView(R.id.video_detail_actions);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_detail_page;
    }

    @Override
    public void showGiftPanel(int combo) {
        // Nothing happens unless all four are set; originFeed is only checked, not used, by this
        // method.
        if (giftView2 != null && authorBean != null && feedData != null && originFeed != null) {
            giftView2.setFeedId(feedData.relateid);
            giftView2.setVideoData(authorBean, feedData);
            giftView2.showGift(authorBean, combo);
        }
    }

    public void handleLoadError(HttpError error, final int errno, String msg, BaseFocusFeed response) {
        LivingLog.log(LOG_TAG2, "加载失败:errno:", errno, "msg:", msg, "response:", response);
        // Errno 1506 shows the deleted tip. Every error reports a load failure to the page callback.
        if (errno == 1506) {
            // enterFullscreen here only hides the player container and shows the deleted tip; it
            // does not switch playback to full screen.
            enterFullscreen();
        }
        pageCallback.onLoadFailed();
    }

    @Override
    protected void enterFullscreen() {
        // getOriginLabel also calls this for a deleted origin, so a deleted feed hides the player
        // and shows the tip; exitFullscreen reverses both steps.
        super.enterFullscreen();
        playContainer.setVisibility(View.GONE);
        showFocusDeleted(StringUtils.getString(R.string.video_deleted_tip, new Object[0]));
    }

    @Override
    protected void exitFullscreen() {
        super.exitFullscreen();
        playContainer.setVisibility(View.VISIBLE);
        hideFocusDeleted();
    }


    @Override
    protected void onRelateIdChanged(String relateId) {
        VideoUtil.updateRelateId(relateId);
    }

    @Override
    public void setPageVisible(boolean isVisible) {
        super.setPageVisible(isVisible);
        isPageVisible = isVisible;
    }

    @Override
    public boolean canRotate() {
        return isPageVisible;
    }

    @Override
    public boolean isOrientationFixed() {
        return isOrientationFixed;
    }

    @Override
    public void setOrientationFixed(boolean isFixed) {
        isOrientationFixed = isFixed;
    }

    @Override
    protected void bindFeed(BaseFocusFeed data) {
        super.bindFeed(data);
        // A null feed or one whose origin is deleted reports failure and returns before any player
        // or label setup.
        if (data == null || (data instanceof ForwardFeed && ((ForwardFeed) data).isOriginDeleted())
                || (data instanceof VideoFeed && ((VideoFeed) data).isOriginDeleted())) {
            pageCallback.onLoadFailed();
            return;
        }
        // The special tag image is shown only when the feed's extra_tag is set and the live status
        // container is not visible, so this line never shows both at once.
        specialImage.setVisibility(data.extra_tag && liveStatusContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        getOriginLabel(data);
        playView.setData(data);
        playView.setClickCallBack(this);
        // The gift button is hidden only when the feed author's uid equals the current user's id.
        if (!TextUtils.equals(authorBean.getUid(), UserUtils.getUserId())) {
            giftView.setVisibility(View.VISIBLE);
        } else {
            giftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        super.onPageSizeChanged(width, height);
    }

    @Override
    protected ImageView getShareButton() {
        // The praise animation view serves as the share button, and onDoubleClick bounces it.
        return playView.getPraiseAnimView();
    }

    /**
     * 获取feed的原始数据并将相关人显示到UI界面上
     */
    private void getOriginLabel(BaseFocusFeed data) {
        // Walks at most two origin levels. For a ForwardFeed whose origin is a VideoFeed with its
        // own origin, origin and originAuthor come from the innermost feed and feedHost is the
        // middle VideoFeed. For a VideoFeed with an origin, feedHost stays the feed itself.
        AuchorBean originAuthor = null;
        BaseFocusFeed origin = null;
        BaseFocusFeed feedHost = null;
        if (data instanceof ForwardFeed) {
            ForwardFeed forwardFeed = (ForwardFeed) data;
            origin = forwardFeed;
            feedHost = forwardFeed;
            if (forwardFeed.isOriginDeleted()) {
                enterFullscreen();
                return;
            }
            if (forwardFeed.origin == null) {
                originAuthor = forwardFeed.author;
            } else if (forwardFeed.origin instanceof VideoFeed && ((VideoFeed) forwardFeed.origin).origin != null) {
                originAuthor = ((VideoFeed) forwardFeed.origin).origin.author;
                origin = ((VideoFeed) forwardFeed.origin).origin;
                feedHost = forwardFeed.origin;
            } else {
                originAuthor = forwardFeed.origin.author;
                origin = forwardFeed.origin;
                feedHost = forwardFeed.origin;
            }
        } else if (data instanceof VideoFeed) {
            origin = data;
            feedHost = data;
            if (((VideoFeed) data).isOriginDeleted()) {
                enterFullscreen();
                return;
            }
            if (((VideoFeed) data).origin != null) {
                originAuthor = ((VideoFeed) data).origin.author;
                origin = ((VideoFeed) data).origin;
            } else {
                originAuthor = ((VideoFeed) data).author;
            }
        }
        // A feed of neither type leaves origin null, and an origin VideoFeed whose mode is 1 also
        // hides the label.
        if (origin == null || origin instanceof VideoFeed && ((VideoFeed) origin).mode == 1) {
            fromText.setVisibility(View.GONE);
            isShowingOrigin = false;
        } else if (originAuthor != null && feedHost != null && feedHost.author != null && !TextUtils.equals(originAuthor.getUid(), feedHost.author.getUid())) {
            isShowingOrigin = true;
            fromText.setVisibility(View.VISIBLE);
            String type = "  " + StringUtils.getString(R.string.utils_record, new Object[0]);
            String red = "@" + feedHost.author.getVerifiedName();
            String name = red;
            // Example: a 20-character verified name gives a 21-character "@name", which becomes
            // its first 16 characters plus "..." (19 characters) before the two spaces and the
            // record text.
            if (red.length() > 16) {
                name = red.substring(0, 16) + "...";
            }
            String tip = name + type;
            SpannableString styledText = new SpannableString(tip);
            // Only the suffix, from the end of the name to the end of the text, gets the alpha80
            // white color; the name keeps the view's own color.
            styledText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R
                    .color.alpha80_white)), name.length(), tip.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            fromText.setText(styledText);
        } else {
            fromText.setVisibility(View.GONE);
            isShowingOrigin = false;
        }
    }

    @Override
    public void onDeleteFailed(int errno, String errmsg) {
        // Errno 1099 with a non-empty message shows the server's message; every other case shows
        // the generic delete-failure text.
        if (errno == 1099 && !TextUtils.isEmpty(errmsg)) {
            ToastUtils.showToast(getActivity(), errmsg);
        } else {
            ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.video_delete_fail, new Object[0]));
        }
    }

    /**
     * 统一的点击处理函数
     *
     * @param v triggered view
     */
    @Override
    public void onClick(View v) {
        // The base class handles its views first; the cases here return after their own action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_more:
                showMoreMenu(getActivity(), feedData, "video", this.fromSource, this);
                return;
            case R.id.txt_video_from:
                showSwitchGuide();
                return;
            default:
        }
    }

    private void showSwitchGuide() {
        if (originFeed != null && originFeed.author != null) {
            // The video is paused before the origin author's personal page opens, so it is not
            // left playing behind it.
            playView.pauseVideo();
            openPersonalPage(originFeed.author.uid);
        }
    }

    @Override
    public void onCommentClick(boolean isShow) {
        // The hint is reset only for a plain comment, not a reply; getInputController creates the
        // dialog if it does not exist yet.
        if (!isShow) {
            showCommentHint();
        }
        getInputController().showWithFocus();
    }

    @Override
    public void onEmojiClick() {
        showCommentHint();
        getInputController().showWithKeyboard();
    }

    private void showCommentHint() {
        // Acts only while the dialog is already showing; it then also clears any reply target in
        // the comments view.
        if (getInputController().isShowing()) {
            getInputController().setEditTextHintText(StringUtils.getString(R.string.video_comment_hint, new Object[0]));
            commentsView.clearReplyTarget();
        }
    }

    /**
     * 评论输入对话框的初始化和返回
     *
     * @return 新建或上一次使用的对话框
     */
    @Override
    public VideoDetailInputController getInputController() {
        // The dialog is created once and reused. Showing it hides the info and action containers
        // through setOriginMode(false), and dismissing it restores them.
        if (inputController != null) {
            return inputController;
        }
        VideoDetailInputDialog dialog = new VideoDetailInputDialog(getContext(), this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setOriginMode(true);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setOriginMode(false);
            }

        });
        dialog.setPageCallback(pageCallback);
        inputController = dialog;
        ((VideoDetailInputDialog) inputController).setInputDialogCallback(this);
        return inputController;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also swaps the seekbar for the top progress bar at once.
        playView.pauseVideo();
        seekbarView.hideInstantly();
        progressView.showImmediately();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAutoPlayEnabled is always true here, so this runs for a video that is paused but not
        // by the user, or during any seek. A seek fixes the orientation and restarts play;
        // otherwise 0 is passed to setProgress.
        if ((playView.isVideoPaused() && !isPausedByUser && isAutoPlayEnabled()) || isSeekingVideo()) {
            if (isSeekingVideo()) {
                setOrientationFixed(true);
                playView.restartPlay();
            } else {
                playView.setProgress(0);
            }
        }
    }

    @Override
    public boolean isFullScreenMode() {
        // Returns false here, so the full-screen branches in isLiveMode and onConfigurationChanged
        // run only if a subclass overrides this.
        return false;
    }

    @Override
    public void onFullScreenEnter() {

    }

    @Override
    public void onFullScreenExit() {

    }


    /**
     * 点击返回键或返回按钮时执行的函数
     *
     * @return true表示监听者已消耗返回键的点击事件，不需要调用super.onBackPressed
     */
    @Override
    public boolean isLiveMode() {
        LivingLog.e(LOG_TAG2, "onBackPressed:isFullScreenMode:" + isFullScreenMode());
        // Back-key handling goes in order: a popup, the gift panel, full screen, then the comments
        // panel. The first one found consumes the press and returns true.
        if (pageCallback.isPopupShowing()) {
            pageCallback.getPopupButton().performClick();
            return true;
        }
        if (giftView2.isShowing()) {
            giftView2.hideGift(false);
            return true;
        }
        if (isFullScreenMode()) {
            onFullScreenEnter();
            return true;
        }
        if (commentsView.isCommentsShowing()) {
            onClose();
            return true;
        }
        // Playback stops before the page closes. The main activity is started first if it is not
        // already running, so backing out does not leave the app without a screen.
        playView.stopPlayback();
        LivingLog.e(LOG_TAG2, "onBackPressed:hasActivityRunning=" + isMainActivityRunning);
        if (!isMainActivityRunning) {
            VideoUtil.startMainActivity(getActivity(), "hotnewfeeds");
        }
        closePage();
        return false;
    }

    /**
     * VideoDetailPageView的onDestroy方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cover is shown again and the gift view released; both views are null-checked here.
        if (playView != null) {
            playView.showCoverView();
        }
        if (giftView2 != null) {
            giftView2.release();
        }
    }

    @Override
    protected void onShareMenuReady(ContentShareMenu shareMenu) {
        // A null menu is ignored; otherwise the menu is tagged with this page's source and the
        // "video" type.
        if (shareMenu == null) {
            return;
        }
        shareMenu.setPageInfo(fromSource, "video");
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only full-screen mode needs the player laid out again after a configuration change.
        super.onConfigurationChanged(newConfig);
        boolean isFullScreen = isFullScreenMode();
        if (isFullScreen) {
            if (playView == null) {
                return;
            }
            playView.layoutFullScreen();
        }
    }

    private void getVideoSourceType() {
        if (playView != null) {
            playView.refreshTopBar();
        }
    }

    @Override
    public void onVideoSingleTap() {
        // Three cases. During a seek, play resumes via seekAndPlay, with the flag true when the
        // seekbar sits at or past its max. A playing video is paused by the user. Otherwise play
        // resumes from the seekbar position.
        LivingLog.log(LOG_TAG2, "onVideoSingleTap:mIsRecording:", isShowingOrigin);
        if (isSeekingVideo()) {
            boolean isRecording = getCurrentProgress() >= seekbarView.getMax();
            playCallback.seekAndPlay(isRecording);
        } else if (playCallback.isVideoPlaying()) {
            isPausedByUser = true;
            playCallback.pauseVideo();
            // Bars change only for known lengths of at least PROGRESS_THRESHOLD_MS: with
            // lastProgressMs 90000 a pause shows them; with 30000 or -1 nothing changes.
            if (lastProgressMs != -1 && lastProgressMs >= PROGRESS_THRESHOLD_MS) {
                progressView.fadeInIfLongMax();
                seekbarView.show();
            }
        } else {
            isPausedByUser = false;
            playCallback.setProgress(getCurrentProgress());
            if (lastProgressMs != -1 && lastProgressMs >= PROGRESS_THRESHOLD_MS) {
                progressView.fadeOut();
                seekbarView.hide();
            }
        }
    }

    @Override
    public void onVideoSeekProgress(int progress) {
        if (playCallback == null) {
            return;
        }
        // Both bars hide when a seek lands. A paused video also gets the position through
        // setProgress; in any other state nothing seeks.
        progressView.fadeOut();
        seekbarView.hide();
        if (playCallback.isVideoPlaying()) {
            playCallback.seekTo(progress);
        } else if (playCallback.isVideoPaused()) {
            playCallback.seekTo(progress);
            playCallback.setProgress(progress);
        }
    }

    @Override
    public void setPlayView(VideoDetailPlayView playView) {
        this.playView = playView;
        // The new view's cover is hidden as soon as it is attached.
        this.playView.hideCoverView();
    }

    @Override
    public void setRequestedOrientation2(int requestedOrientation) {
        getActivity().setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void hideControls() {
        pageCallback.onControlsHidden();
    }

    @Override
    public boolean isInputPanelShown() {
        return pageCallback.isControlsVisible();
    }

    @Override
    public boolean isInteractionAllowed() {
        // Interaction is refused while any overlay is open: a page popup, the gift panel, the more
        // menu or the share menu.
        if (pageCallback.isPopupShowing()) {
            return false;
        }
        if (giftView2 != null && giftView2.isShowing()) {
            return false;
        }
        if (moreMenu != null && moreMenu.isShowing()) {
            return false;
        }
        return !(shareMenu != null && shareMenu.isShowing());
    }

    private VideoDetailPlayView detachPlayView() {
        playView.setNeedUnInit(false);
        playContainer.removeView(playView);
        return playView;
    }

    public void attachPlayView(VideoDetailPlayView view) {
        // The view is added at full width and its own height.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playContainer.addView(view, param);
    }

    @Override
    public void onVideoSeekStart() {
        isVideoSeeking = true;
        if (playView != null) {
            playView.showTopBar();
        }
    }

    @Override
    public boolean isSeekingVideo() {
        return isVideoSeeking;
    }

    @Override
    public void onVideoStart() {
        LivingLog.e(LOG_TAG2, "onVideoStart");
        // Resetting to -1 makes the next onProgressUpdate decide the top bar's visibility again
        // for this play.
        lastProgressMs = -1;
        progressView.hideImmediately();
        isPlayStarted = true;
        playStartTime = System.currentTimeMillis();
        // A started video ends any seek, so taps and onResume go back to toggling play.
        isVideoSeeking = false;
        if (playView != null) {
            playView.hideTopBar();
        }
        seekbarView.hideInstantly();
        if (pageCallback != null) {
            pageCallback.onPageStart();
        }
    }

    @Override
    public void onVideoPaused() {
        if (playView == null) {
            return;
        }
        playView.hideTopBarControls();
    }

    @Override
    public void onVideoPrepared() {
        if (playView == null) {
            return;
        }
        playView.showTopBarControls();
    }

    @Override
    public void onVideoStopped() {
        if (playView == null) {
            return;
        }
        playView.hideTopBarPink();
    }

    @Override
    protected void onVideoInfoReport(String relateId, String rId, String fromSource, String extra) {
        super.onVideoInfoReport(relateId, rId, fromSource, extra);
        // Watch time runs from onVideoStart to now and is zero when no start was recorded. It is
        // reset afterwards so a second report gives zero. Integer division reports whole seconds,
        // so 75400 ms becomes "75".
        long duration = System.currentTimeMillis() - playStartTime;
        if (playStartTime == 0){
            duration = 0;
        }
        playStartTime = 0;
        EventAgentWrapper.recordVideoWatchTime(getActivity(), relateId, String.valueOf
                (duration / 1000), rId, fromSource, UserUtils.getUserId(), extra);
    }

    @Override
    public void resetFeed() {
        super.resetFeed();
        lastProgressMs = -1;
        // startTime comes from the base class; the time on the page is sent in milliseconds,
        // unlike the watch time in seconds.
        long time = System.currentTimeMillis() - startTime;
        EventAgentWrapper.onEnterDetailEvent(getActivity(), "video", relateId, UserUtils.getUserId(), String.valueOf(time));
        progressView.hideImmediately();
        isPlayStarted = false;
        // Playback stops and the progress state is cleared so the next feed begins fresh.
        playView.stopPlayback();
    }

    public void requestVideo(String id) {
        // Only signals the page callback that a request has begun.
        pageCallback.onRequestStart();
    }

    public void checkOriginDeleted(String id) {
        // Only signals the page callback that an origin check has begun.
        pageCallback.onOriginCheckStart();
    }

    @Override
    public VideoPlayCallback getPlayCallback() {
        return playCallback;
    }

    @Override
    public int getCurrentProgress() {
        // The seekbar's position is the one taps and seeks resume from.
        return seekbarView.getProgress();
    }


    /**
     * -1 means no progress update since the last start or reset. Otherwise it holds the last first
     * argument of onProgressUpdate, compared with PROGRESS_THRESHOLD_MS.
     */
    private int lastProgressMs = -1;

    @Override
    public void onProgressUpdate(int progressPosition2, int secondaryProgress2) {
        // The first argument is used as the top bar's max and the second as its progress.
        seekbarView.updateProgress(progressPosition2, secondaryProgress2);
        progressView.setMAX(progressPosition2);
        progressView.setProgress(secondaryProgress2);
        // Visibility is decided only on the first update after a start. Example: a first value of
        // 45000 hides the bar, and later updates of 70000 do not show it, because lastProgressMs
        // is no longer -1.
        if (lastProgressMs == -1 && isPlayStarted) {
            if (progressPosition2 >= PROGRESS_THRESHOLD_MS) {
                progressView.showImmediately();
            } else {
                progressView.hideImmediately();
            }
        }
        lastProgressMs = progressPosition2;
    }

    // The gift panel reports itself here; the pages don't swipe while it is open.
    @Override
    public void showPopup(String name) {
        pageCallback.disableScroll();
    }

    @Override
    public void hidePopup(String name) {
        // Scrolling is enabled again when the gift panel closes.
        pageCallback.enableScroll();
    }

    @Override
    public void onSend(String inputText) {
        // The second argument is true when the comments panel is closed.
        commentsView.sendReply(inputText, !commentsView.isCommentsShowing());
    }

    @Override
    public void clearInputDisplay() {
        // Resets the dialog's input and then empties both display copies through onSend2.
        getInputController().resetInput();
        onSend2("");
    }

    @Override
    public void onSend2(String inputText) {
        // The typed text is mirrored to both the page's display view and the comments view so they
        // match.
        inputDisplayView.setInputDisplayText(inputText);
        commentsView.setInputDisplayText(inputText);
    }

    @Override
    public boolean isCommentBgBlack() {
        // The black comment background follows whether the comments panel is open.
        return commentsView.isCommentsShowing();
    }

    private void setOriginMode(boolean isOrigin) {
        // Does nothing while the comments panel is open. INVISIBLE keeps both containers' layout
        // space, so the page does not shift when the dialog shows.
        if (detailInfoContainer == null || actionsContainer2 == null || commentsView.isCommentsShowing()) {
            return;
        }
        detailInfoContainer.setVisibility(isOrigin ? View.VISIBLE : View.INVISIBLE);
        actionsContainer2.setVisibility(isOrigin ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAuthorClicked() {
        // A forwarded feed's own author takes priority; otherwise the bound author is opened, and
        // a missing author does nothing.
        if (currentFeed != null && currentFeed instanceof ForwardFeed && ((ForwardFeed) currentFeed).author != null) {
            openPersonal(((ForwardFeed) currentFeed).author.uid, true);
            return;
        }
        if (authorBean == null) {
            return;
        }
        openPersonal(authorBean.uid, true);
    }

    @Override
    public void onDoubleClick() {
        // Only ever sets favorited, never clears it. When praiseState is 1 the count is kept;
        // otherwise it goes up by one (10 becomes 11) and the share button bounces.
        if (praiseState == 1) {
            if (!feedData.favorited) {
                feedData.favorited = true;
                setPraises(this.feedData.praises, true);
            }
        } else if (!feedData.favorited) {
            feedData.favorited = true;
            setPraises(this.feedData.praises + 1L, true);
            VideoUtil.animateBounce(getShareButton());
        }
    }

    @Override
    public void onGiftSent() {
        // Each sent gift adds one to the reply count.
        addReplies(1);
    }
}
