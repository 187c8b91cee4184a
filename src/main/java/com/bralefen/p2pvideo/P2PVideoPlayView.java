/*
 * Runs the on-screen layer of a one-to-one video call: the elapsed-time label, host header, report
 * and close buttons, bottom action bar, gift panel, flying views and a VoteSurface overlay.
 * initViews inflates the layout and must run before anything that touches those views;
 * setAnchorMode then picks what shows for the anchor versus a viewer. Gift playback is routed
 * through this view. The gift group calls back into it as its big-gift listener, PNG and video
 * gifts go to the render view given to setGiftPlayView, and effect gifts go to the
 * P2PVideoCallBack. The call timer is a chain of Handler messages that startTimer and stopTimer
 * control under a shared lock.
 */
package com.bralefen.p2pvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.detail.gift.P2PVideoGiftView;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.imchat.imchatview.KeyBoardLayout;
import com.bralefen.live.P2PVideoLiveMoreMenu;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.p2pvideo.refactor.livefeature.gift.gift.P2PVideoGiftGroup;
import com.bralefen.p2pvideo.view.ConfirmDialog;
import com.bralefen.p2pvideo.view.P2PVideoBeautifyPopupMenu;
import com.bralefen.p2pvideo.view.P2PVideoPlayBottomView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.views.VoteSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦直播的播放组件
 */

public class P2PVideoPlayView extends KeyBoardLayout
        implements View.OnClickListener, BigGiftWrapper.BigGiftWrapperListener, AnimCaptureCallback {

    /**
     * Found in initViews; null until then, so setFeedId, release and onLayout skip it while unset.
     */
    private P2PVideoGiftView giftView;

    /**
     * Set by setAnchorMode. It picks the close-dialog texts and the analytics event names used on
     * a close click.
     */
    private boolean isAnchor = false;

    /**
     * Created only by setMoreMenuClickListener. The "more" click uses it without a null check, so
     * that setter must have run first.
     */
    private P2PVideoLiveMoreMenu moreMenu;

    /**
     * Null until setGiftPlayView. While null, every gift callback below does nothing.
     */
    public IVideoRenderViewInterface renderView;

    public FlyManager flyManager;
    public VoteSurface voteSurface;
    private LiveLayoutManager layoutManager;
    private P2PVideoBeautifyPopupMenu beautifyMenu;

    public P2PVideoGiftGroup giftGroup;

    public P2PVideoPlayBottomView bottomView; // 直播底部各种按钮的容器
    public View bottomMask;
    private SimpleDraweeView bgImageView;// 背景图
    private SimpleDraweeView avatarView;// 主播头像
    private TextView hostIconView;
    private TextView hostIdView;// 主播号
    private View hitTextLayout;
    private TextView timeLabel;
    private View reportView; // 举报按钮
    private View closeView; // 关闭按钮
    /**
     * The report and close-confirm paths call this without a null check, so it must be set before
     * those buttons can be tapped. playEffectModel does check it.
     */
    private P2PVideoCallBack callBack;

    /**
     * A tick message carries the second to show in its data bundle under "time" and the timer
     * generation it belongs to in arg1.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_HIDE = 2;
    private String giftReceiverId;

    public P2PVideoGiftView getGiftView() {
        return giftView;
    }

    public P2PVideoPlayView(Context context) {
        this(context, null);
    }

    public P2PVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setP2PVideoCallBack(P2PVideoCallBack callBack) {
        this.callBack = callBack;
    }

    public void setFeedId(String id) {
        if (giftView != null) {
            giftView.setFeedId(id);
        }
    }

    public void setHeaderView(String address, String hostId, String
            authorImage) {
        if (avatarView != null) {
            avatarView.setVisibility(VISIBLE);
            FrescoImageLoader.getInstance().loadImage(avatarView, authorImage);
        }
        if (hostIconView != null) {
            hostIconView.setVisibility(VISIBLE);
            hostIconView.setText(address);
        }
        if (hostIdView != null) {
            hostIdView.setVisibility(VISIBLE);
            hostIdView.setText("@" + hostId);
        }
    }

    /**
     * @param isAnchor 是否是主播，以决定界面的显示隐藏
     */
    public void setAnchorMode(boolean isAnchor) {
        // The report button is hidden for the anchor and shown for viewers. The bottom bar is made
        // visible in both modes, undoing the GONE set by initViews. The hint layout and background
        // image are hidden in both modes.
        this.isAnchor = isAnchor;
        if (reportView != null) {
            reportView.setVisibility(isAnchor ? GONE : VISIBLE);
        }
        if (bottomView != null) {
            bottomView.setVisibility(VISIBLE);
            bottomView.setMode(isAnchor);
        }

        if (hitTextLayout != null) {
            hitTextLayout.setVisibility(GONE);
        }

        if (bgImageView != null) {

            bgImageView.setVisibility(GONE);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view. Each tick shows its time, then
     * re-posts itself one second later with time + 1. Starting from 5, the label reads 5 at once,
     * 6 a second later, and so on. The re-post sits in finally, so it still happens if setTime
     * throws.
     */
    private Handler timeHandler = new Handler(Looper.myLooper
            ()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_TICK) {
                long time = 0;
                try {
                    time = msg.getData().getLong("time");
                    setTime(time);
                } finally {
                    synchronized (timerLock) {
                        // A tick from an earlier start that was already being handled when
                        // stopTimer emptied the queue fails the generation check. After a stop and
                        // a fresh start, two tick chains therefore never run side by side.
                        if (timerRunning && msg.arg1 == timerGeneration) {
                            Message newMsg = Message.obtain();
                            newMsg.what = MSG_TICK;
                            newMsg.arg1 = msg.arg1;
                            newMsg.getData().putLong("time", time + 1);
                            timeHandler.sendMessageDelayed(newMsg, 1000);
                        }
                    }
                }
            }
        }
    };
    /**
     * Read and written only under timerLock, so a tick being handled sees stopTimer's change from
     * another thread before it re-posts.
     */
    private boolean timerRunning = false;
    private final Object timerLock = new Object();
    /**
     * Raised by every startTimer and stamped on each tick of that run.
     */
    private int timerGeneration = 0;

    /**
     * Does nothing while a run is active, so a second call's beginTime is ignored until stopTimer.
     * The first tick is sent without delay, so the label updates at once.
     */
    public void startTimer(int beginTime) {
        synchronized (timerLock) {
            if (timerRunning) {
                return;
            }
            timerRunning = true;
            timerGeneration++;
            Message msg = Message.obtain();
            msg.what = MSG_TICK;
            msg.arg1 = timerGeneration;
            msg.getData().putLong("time", beginTime);
            timeHandler.sendMessage(msg);
        }
    }

    public void stopTimer() {
        // The flag is cleared and pending ticks are removed under the timer lock, so a tick being
        // handled at the same time does not post a new one after the removal.
        synchronized (timerLock) {
            timerRunning = false;
            timeHandler.removeMessages(MSG_TICK);
        }
    }

    /**
     * Needs timeLabel, so initViews must have run. The text is set for every value. Only a
     * positive second count also forces the label and this whole view visible; at 0 visibility is
     * left as it is.
     */
    public void setTime(long second) {
        String timeStr = TimeUtils.formatDuration(second);
        long hour = second / 3600;
        timeLabel.setText(StringUtils.getString(R.string.p2p_video_tv_playing,
                timeStr));
        if (second > 0) {
            if (timeLabel.getVisibility() != VISIBLE) {
                timeLabel.setVisibility(VISIBLE);
            }
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Becomes the uid of the gift receiver when the gift button is clicked.
     */
    public void setGiftReceiverId(String uid) {
        this.giftReceiverId = uid;
    }

    /**
     * Order matters: the vote surface is created before the gift group because the group is built
     * with it. If the activity is finishing, voteSurface stays null and the group receives null.
     * The bottom bar and report button start hidden until setAnchorMode.
     */
    public void initViews(boolean isAnchor) {
        inflate(getContext(), R
                .layout.p2p_video_play_view, this);

        giftView = (P2PVideoGiftView) this.findViewById(R.id.gift_view);
        giftView.setSource(697);
        timeLabel = (TextView) findViewById(R.id.live_tv_label);
        bottomView = (P2PVideoPlayBottomView) this.findViewById(R
                .id.play_action_layout);

        bottomView.setItemClickListener(this);

        bottomMask = this.findViewById(R.id.play_bottom_mask);

        bgImageView = (SimpleDraweeView) this.findViewById(R.id.iv_bg_image);
        avatarView = (SimpleDraweeView) this.findViewById(R.id.avatar_layout);
        hostIconView = (TextView) this.findViewById(R.id.text_host_icon);
        hostIdView = (TextView) this.findViewById(R.id.text_host_id);

        hitTextLayout = this.findViewById(R.id.layout_hit_text);
        reportView = this.findViewById(R.id.iv_p2p_video_report);
        closeView = this.findViewById(R.id.iv_p2p_video_close);

        reportView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        initVoteSurface();
        initGiftGroup();

        bottomView.setVisibility(GONE);
        reportView.setVisibility(GONE);
    }

    /**
     * Builds the group only once. The big-gift listener is attached here only if a render view is
     * already set; otherwise setGiftPlayView attaches it later. Either call order ends with the
     * listener attached.
     */
    public void initGiftGroup() {
        if (giftGroup == null) {
            giftGroup = new P2PVideoGiftGroup(this, voteSurface, animItemClickListener);

            giftGroup.setCaptureCallback((AnimCaptureCallback) this);
            giftGroup.setEnabled(true);
            if (renderView != null) {
                giftGroup.setBigGiftListener((BigGiftWrapper.BigGiftWrapperListener) this);
            }
        }
    }

    public P2PVideoGiftGroup getGiftGroup() {
        return giftGroup;
    }

    /**
     * Re-registers this view as the big-gift listener so a gift group created earlier starts
     * forwarding to the new render view.
     */
    public void setGiftPlayView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
        if (giftGroup != null) {
            giftGroup.setBigGiftListener((BigGiftWrapper.BigGiftWrapperListener) this);
        }
    }

    /**
     * Needs the inflated layout, since it looks up the two fly views. It builds the manager only
     * once.
     */
    public void initFlyViews() {
        if (flyManager == null) {
            FlyView view1 = (FlyView) this.findViewById(R.id.fly_view_1);
            FlyView view2 = (FlyView) this.findViewById(R.id.fly_view_2);
            view1.setZhubo(false);
            view2.setZhubo(false);
            List<FlyView> viewList = new ArrayList<FlyView>();
            viewList.add(view1);
            viewList.add(view2);
            flyManager = new FlyManager(viewList);
        }
    }

    /**
     * 初始化VoteSurface。
     */
    public void initVoteSurface() {
        // getActivity casts the context, so this view must be created with an Activity context or
        // the cast throws.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (voteSurface == null) {
            voteSurface = new VoteSurface(getActivity());
            // Both flags place this SurfaceView's surface above other surfaces, so it draws over
            // the video.
            voteSurface.setZOrderMediaOverlay(true);
            voteSurface.setZOrderOnTop(true);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                            .LayoutParams.MATCH_PARENT);
            //voteSurface的定位规则
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The negative right margin of 16dp pushes the surface past the right edge. The 52dp
            // bottom margin lifts it off the bottom.
            rlp.setMargins(0, 0, DisplayUtils.dip2px(-16f), DisplayUtils.dip2px(52f));
            voteSurface.setLayoutParams(rlp);
            addView(voteSurface);
        }
    }

    public void onSelfGiftSent() {
        if (giftGroup != null && giftGroup.getCurrentBigGift() != null) {
            ChatGift gift = giftGroup.getCurrentBigGift();
            if (gift.mAuthorBean != null && UserUtils.getUserId().equals(gift
                    .mAuthorBean.getUid())) {
                if (gift.mGiftBean != null) {
                    long gift_beans = MyWalletCache.getBalance
                            () - gift.mGiftBean
                            .amount;
                }
            }
        }
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * The vote surface is nulled after destroy so that a later initVoteSurface would build a new
     * one. The FlyCommentManager singleton is cleared for the whole process, not just this view.
     */
    public void release() {
        if (giftView != null) {
            giftView.release();
        }
        if (bottomView != null) {
            bottomView.setItemClickListener(null);
        }
        if (flyManager != null) {
            flyManager.clearAll();
        }
        if (giftGroup != null) {
            giftGroup.release();
        }
        if (voteSurface != null) {
            voteSurface.destroy();
            voteSurface = null;
        }
        FlyCommentManager.getInstance().clear();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pager is refreshed only when the bounds actually changed, not on every layout pass.
        if (changed && giftView != null) {
            giftView.refreshPager();
        }
    }

    public LiveLayoutManager getLiveLayoutManager() {
        return layoutManager;
    }

    public void setLiveLayoutManager(LiveLayoutManager liveLayoutManager) {
        this.layoutManager = liveLayoutManager;
    }

    /**
     * Passed to the gift group; taps on gift animation items are ignored.
     */
    private LeftGiftAnimView.OnAnimItemClickListener animItemClickListener = new LeftGiftAnimView
            .OnAnimItemClickListener() {
        @Override
        public void onAnimItemClick(View v, AuchorBean auchorBean) {
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_p2p_video_report: // 举报
                // The report target comes from the callback, and the report type from
                // P2PVideoHTTPManager.
                String targetId = callBack.getReportTarget();
                ReportDialog reportDialog = new ReportDialog(getContext(), targetId);
                reportDialog.setReportType(P2PVideoHTTPManager.getChatType());
                reportDialog.show();
                break;
            case R.id.iv_p2p_video_close: //关闭连麦
                if (!isAnchor) { // 用户
                    EventAgentWrapper.onEvent(getContext(), "click_close_userchatpage_1v1");
                } else {
                    EventAgentWrapper.onEvent(getContext(), "click_close_anchorchatpage_1v1");
                }
                showCloseConfirm(isAnchor);
                break;
            case R.id.btn_present_gift:
                AuchorBean giftReceiver = new AuchorBean();
                giftReceiver.uid = this.giftReceiverId;
                // Only the uid of the receiver is filled in, taken from setGiftReceiverId; it is
                // null if that was never called.
                giftView.showWithAnchor(giftReceiver, 26);
                EventAgentWrapper.onEvent(getContext(), "click_gift_userchatlpage_1v1");
                break;
            case R.id.iv_p2p_live_bottom_faceu: // 美颜

                // Needs beautifyMenu from setFaceUItemClickListener, since there is no null check.
                beautifyMenu.showAbove(v);
                break;
            case R.id.iv_p2p_live_bottom_more: // 更多
                EventAgentWrapper.onEvent(getContext(), "click_setup_anchorchatlpage_1v1");
                // Flash is enabled only when the rear camera is active. renderView must be set.
                // The mirror state is read from preferences, defaulting to off.
                moreMenu.setFlashEnabled(!renderView.isFrontCamera());
                moreMenu.setMirrorOn(PreferenceManager
                        .getBoolean("live_more_mirror_switch", false)); // 镜像开关
                moreMenu.show();
                break;
        }
    }

    /**
     * The anchor and the viewer get different hint and confirm texts, while the cancel text is
     * shared. onSure dismisses first, then tells the callback to close, then logs "confirm".
     * onCancel only dismisses and logs "Cancel".
     */
    public void showCloseConfirm(final boolean isAnchor) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTexts(isAnchor ? getResources()
                .getString(R.string
                        .p2p_video_dialog_anchor_close_hit) : getResources()
                .getString(R.string
                        .p2p_video_dialog_watches_close_hit), isAnchor ? getResources()
                .getString(R.string
                        .p2p_video_dialog_close) : getResources().getString(R.string
                .p2p_video_dialog_close_sure), getResources()
                .getString(R.string.cancel));
        dialog.setListener(new ConfirmDialog.OnClickListenerInterface() {
            @Override
            public void onSure() {
                dialog.dismiss();
                callBack.onCloseConfirmed();

                if (isAnchor) {
                    EventAgentWrapper.onEvent(getContext(), "close_anchorchatpage_1v1", "Action",
                            "confirm");
                } else {
                    EventAgentWrapper.onEvent(getContext(), "close_userchatpage_1v1", "Action",
                            "confirm");
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();

                if (isAnchor) {
                    EventAgentWrapper.onEvent(getContext(), "close_anchorchatpage_1v1", "Action",
                            "Cancel");
                } else {
                    EventAgentWrapper.onEvent(getContext(), "close_userchatpage_1v1", "Action",
                            "Cancel");
                }
            }
        });
        dialog.show();
    }

    /**
     * Lazy and one-time: a listener passed on a later call is ignored once the menu exists.
     */
    public void setMoreMenuClickListener(P2PVideoLiveMoreMenu.LiveMoreClickListener listener) {
        if (moreMenu == null) {
            moreMenu = new P2PVideoLiveMoreMenu(getActivity(), listener);
        }
    }

    /**
     * Lazy and one-time, like the more menu; beautifyMenu stays null until this runs.
     */
    public void setFaceUItemClickListener(P2PVideoBeautifyPopupMenu.ItemClickListener
                                                  listener) {
        if (beautifyMenu == null) {
            beautifyMenu = new P2PVideoBeautifyPopupMenu(getActivity(), listener);
        }
    }

    public void updateMoreMenu(boolean frontCamerEnabled, boolean
            frontCameraOn, boolean mirrorEnabled, boolean mirrorOn) {
        if (moreMenu != null) {
            moreMenu.applyMirrorState(frontCamerEnabled, frontCameraOn, mirrorEnabled, mirrorOn);
        }
    }

    public void setMoreMenuMirror(boolean on) {
        if (moreMenu != null) {
            moreMenu.setFlashOn(on);
        }
    }

    public void setMoreMenuFlip(boolean on) {
        if (moreMenu != null) {
            moreMenu.setFlashEnabled(on);
        }
    }

    public void setMoreMenuBeauty(boolean on) {
        if (moreMenu != null) {
            moreMenu.setMirrorEnabled(on);
        }
    }

    public void setMirrorViewText(boolean on) {
        if (moreMenu != null) {
            moreMenu.setMirrorOn(on);
        }
    }

    /**
     * Supplied by the owning screen. It gives the report target, handles a confirmed close, and
     * plays effect gifts.
     */
    public interface P2PVideoCallBack {
        String getReportTarget();

        void onCloseConfirmed();

        void onEffectGift(GiftEffectModel giftEffectModel, EffectAnimCallback callback,
                          AnimCaptureCallback captureCallback, int i);
    }

    /**
     * PNG-type gifts from the gift group are handed straight to the render view.
     */
    @Override
    public void onGiftReadyListener(IGiftInfo giftInfo, String url) {
        if (renderView != null) {
            renderView.showPngGift(giftInfo, url);
        }
    }

    @Override
    public void setShowListener(IGiftShowListener listener) {
        if (renderView != null) {
            renderView.setGiftListener(listener);
        }
    }

    @Override
    public boolean isPlaying() {
        // Always reports a gift as playing and face effects as off, whatever the render view's state.
        return true;
    }

    @Override
    public boolean isFaceUEnabled() {
        return false;
    }

    /**
     * Shows or hides both PNG and video gifts together on the render view.
     */
    @Override
    public void setAudienceVisible(boolean show) {
        if (renderView != null) {
            renderView.setShowPngGift(show);
            renderView.setShowVideoGift(show);
        }
    }

    /**
     * Stops whatever PNG and video gift is currently playing.
     */
    @Override
    public void onPlaybackChanged() {
        if (renderView != null) {
            renderView.stopCurrentPngGift();
            renderView.stopCurrentVideoGift();
        }
    }

    @Override
    public void onGiftPlayedListener(final IGiftInfo giftInfo, String url, int giftCount) {
        if (renderView != null) {
            renderView.showVideoGift(giftInfo, url, giftCount);
        }
    }

    /**
     * Effect gifts are not drawn here; model, callbacks and delay are passed to the owning screen.
     */
    @Override
    public void playEffectModel(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback captureCallback, int delayedTime) {
        if (callBack != null) {
            callBack.onEffectGift(model, callback, captureCallback, delayedTime);
        }

    }

    @Override
    public void playRenderGift(RenderGiftInfo info, EffectAnimCallback effectAnimCallback, AnimCaptureCallback captureCallback) {

    }

    @Override
    public void onGiftFailedListener(IGiftInfo giftInfo, String giftId, int playType) {
        // A gift that fails on the 1v1 screen is skipped; the wrapper moves on by itself.
    }
}
