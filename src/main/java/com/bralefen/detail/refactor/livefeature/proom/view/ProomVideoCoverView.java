/*
 * A seat overlay that shows one of three child panels, a seat/radio group, a music panel or a live
 * avatar panel, according to the mode number given to updateContent. Content moves from
 * updateContent into showRadioMode, which picks an admin or user path by permission, fills the
 * shared LinkControlBean and binds the seat's author through bindAnchor, which reports to the
 * ProomCoverListener. Gift covers go through showCover: Fresco loads the image, and once it is set
 * a scale-and-fade AnimatorSet plays, gated by the animating flag and coverLevel. Emoticons play
 * in a PAGView, and a "special" one then shows its first result image for three seconds before the
 * emotion listener hears it ended.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.live.layout.bean.AvatarFrame;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.message.chat.group.RoomEmotionBean;
import com.prinono.zego.widgets.MyDragListener2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class ProomVideoCoverView extends ConstraintLayout implements View.OnClickListener,ProomRadioGroup.OnClickControlView {
    private static final String TAG = "ProomVideoCoverView";
    /**
     * Author bound by bindAnchor; when the content has no author it stays null and bindAnchor
     * stops early.
     */
    public AuchorBean anchor = null;
    /**
     * Built at construction and wired to the inflated layout in initView; it is public, so callers
     * can also reach it directly.
     */
    public ProomRadioGroup radioGroup = new ProomRadioGroup();
    private SimpleDraweeView coverImage;
    private ProomMusicView musicView;
    private ProomLiveView liveView;
    private View radioView;
    private GiftMultiplyView giftView;
    private ViewGroup coverContainer;
    private AnimatorSet animatorSet;
    /**
     * True from showCover until the cover animation ends or is cancelled, or the image fails to
     * load.
     */
    private AtomicBoolean animating = new AtomicBoolean();
    private ProomCoverListener coverListener;
    private PRoomPermission permission;
    /**
     * Shared link state: updateContent copies flags, showRadioMode sets link id, the radio paths
     * set user id, and bindAnchor sets seat control and lock; onControlClick hands it to the
     * listener.
     */
    private LinkControlBean linkControl = new LinkControlBean();
    private String targetId;
    /**
     * Level of the latest cover accepted by showCover, starting at 1; a running cover is only
     * replaced by one with an equal or higher level.
     */
    private int coverLevel = 1;
    private ContentsBean contents;
    /**
     * -1 when unset or when the given text was not a number.
     */
    private int pRoomIndex = -1;
    /**
     * Last mode passed to updateContent; 4 selects music, 5 live or radio, anything else radio.
     */
    private int mode = 0;
    /**
     * Set by refreshAvatarFrame, which compares the incoming frame with the one held before
     * contents is replaced.
     */
    private boolean shouldRefreshAvatarFrame = false;
    private boolean radioShown = false;
    private boolean coverEnabled = false;
    private boolean linkMode, hostMode;
    private PAGView pagView;
    private SimpleDraweeView emotionImage;
    private RoomEmotionBean emotionBean;
    /**
     * True from PAG start until notifyEmotionEnd, so isEmotionPlaying also covers the three-second
     * image shown after a special emoticon.
     */
    private boolean emotionPending;
    private OnRoomEmotionListener emotionListener;
    /**
     * Cover scales from 0.1 to 1.5 while alpha fades from 1 to 0.
     */
    private static final float START_SCALE = 0.1f;
    private static final float END_SCALE = 1.5f;
    private static final float FULL_ALPHA = 1.0f;
    private static final float NO_ALPHA = 0.f;

    public ProomMusicView getMusicView() {
        return musicView;
    }

    public void setRadioEnabled(boolean enabled) {
        radioGroup.setLinkUserVisible(enabled);
    }

    public void setCoverListener(ProomCoverListener listener) {
        coverListener = listener;
    }

    public void setDragListener(MyDragListener2 listener) {
        this.setOnTouchListener(listener);
    }

    /**
     * Sends the current permission and the link state built by the latest updateContent.
     */
    @Override
    public void onControlClick() {
        if (coverListener != null) {
            coverListener.onLinkClick(permission, linkControl);
        }
    }

    public void showRadioContent(ContentsBean bean, String propUrl, String medalUrl, boolean changed, int giftLevel) {
        if (radioGroup != null) radioGroup.bindContents(bean, propUrl, medalUrl, changed, giftLevel);
    }

    public void showRadioContentAt(ContentsBean bean, int index) {
        if (radioGroup != null) radioGroup.setContents(bean, index);
    }

    /**
     * The radio panel takes the chat first; when only the music panel shows, the chat is dropped.
     */
    public void handleSeatChat(DynamicSeatChat chat) {
        if (radioView.getVisibility() == View.VISIBLE && radioGroup != null) {
            radioGroup.updateDynamicSeat(chat);
        } else if (liveView.getVisibility() == View.VISIBLE) {
            liveView.showSeatBox(chat);
        }
    }

    /**
     * Re-runs updateContent with the stored state so the admin or user path is chosen again;
     * before any content arrives, updateContent returns on the null bean and nothing changes.
     */
    public void setPermission(PRoomPermission perm) {
        permission = perm;
        refresh();
    }

    /**
     * For example "3" gives 3, while null or "abc" makes parseInt throw and the index falls back
     * to -1 with a warning.
     */
    public void setPRoomIndex(String pRoomIndex) {
        try {
            this.pRoomIndex = Integer.parseInt(pRoomIndex);
        } catch (Exception e) {
            LivingLog.logWarn("PROOM6", String.format("setPRoomIndex:" + e.getLocalizedMessage()));
            this.pRoomIndex = -1;
        }
    }

    public void setRadioLayoutParams(RelativeLayout.LayoutParams params) {
        if (radioGroup == null) return;
        radioGroup.adjustByWidth(params);
    }

    public void setRadioOffset(int horizontal, int vertical) {
        if (radioGroup != null) radioGroup.setSize(horizontal, vertical);
    }

    private int getPRoomIndex() {
        return pRoomIndex;
    }

    public ProomVideoCoverView(Context context) {
        this(context, null);
    }

    public ProomVideoCoverView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ProomVideoCoverView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    /**
     * Children must be looked up after inflation; clipping is off on both this view and the
     * inflated root so children, such as the cover scaled up to 1.5, can draw past the bounds.
     */
    private void initView(Context context) {
        // onClick matches this id to tell clicks on the overlay itself apart.
        setId(R.id.ID);
        ViewGroup vg = (ViewGroup) inflate(context, R.layout.jF, this);
        vg.setClipChildren(false);
        setClipChildren(false);
        radioGroup.initViews(context, vg);
        radioGroup.setOnClickControlListener(this);
        liveView = (ProomLiveView) vg.findViewById(R.id.Ii);
        radioView = vg.findViewById(R.id.Ij);
        musicView = (ProomMusicView) vg.findViewById(R.id.Ic);
        coverImage = (SimpleDraweeView) vg.findViewById(R.id.oy);
        giftView = (GiftMultiplyView) vg.findViewById(R.id.jw);
        coverContainer = (ViewGroup) vg.findViewById(R.id.oi);
        setOnClickListener(this);
        bindPagView(vg);
    }

    /**
     * Must run before contents is replaced, since it compares against the old value: no prior
     * content or bean gives true, one frame missing gives true, both missing gives false, and both
     * present gives false only when animation and image text are equal.
     */
    private void refreshAvatarFrame(ContentsBean bean) {
        if (contents == null || bean == null) {
            shouldRefreshAvatarFrame = true;
            return;
        }
        AvatarFrame targetFrame = bean.getAvatarFrame();
        AvatarFrame oriFrame = contents.getAvatarFrame();
        if ((targetFrame != null && oriFrame == null) || (targetFrame == null && oriFrame != null)) {
            shouldRefreshAvatarFrame = true;
        } else if (targetFrame == null || (TextUtils.equals(targetFrame.animation, oriFrame.animation) && TextUtils.equals(targetFrame.image, oriFrame.image))) {
            shouldRefreshAvatarFrame = false;
        } else {
            shouldRefreshAvatarFrame = true;
        }
    }

    /**
     * Only action 3 changes anything, setting the name text; other actions are ignored.
     */
    public void onRadioCommand(int action, String value) {
        if (action == 3 && radioGroup != null) radioGroup.setNameText(value);
    }

    /**
     * The remark is kept as targetId, which onClick passes to onTargetClick while the live panel
     * is visible.
     */
    public void showLiveCover(String url, String uid, boolean isHide, String remark, boolean isChecked) {
        targetId = remark;
        radioView.setVisibility(View.GONE);
        musicView.setVisibility(View.GONE);
        liveView.showAvatar(url, uid, isHide, remark, isChecked);
    }

    /**
     * A null bean is ignored with all state left unchanged. Mode 4 shows music, mode 5 shows the
     * live panel for a host role and the radio panel otherwise, and modes 3, 6 and all others show
     * radio; for example mode 5 with a non-host bean ends in showRadioMode.
     */
    public void updateContent(int mode, ContentsBean bean, boolean linkMode, boolean coverEnabled) {
        if (bean == null) return;
        this.mode = mode;
        // Called before contents is overwritten, so the comparison sees the previous frame.
        refreshAvatarFrame(bean);
        contents = bean;
        this.coverEnabled = coverEnabled;
        this.linkMode = linkMode;
        // Flags are copied before a panel is chosen, so later updateControlState calls read the
        // new flags through isControlEnabled.
        linkControl.setFlags(contents.getFlags());
        this.setVisibility(View.VISIBLE);
        switch (mode) {
            case 3:
            case 6:
                showRadioMode(contents);
                break;
            case 4:
                radioView.setVisibility(View.GONE);
                liveView.setVisibility(View.GONE);
                musicView.setVisibility(View.VISIBLE);
                musicView.setContents(mode, contents);
                break;
            case 5: {
                if (contents.isHostRole()) {
                    radioView.setVisibility(View.GONE);
                    musicView.setVisibility(View.GONE);
                    liveView.setVisibility(View.VISIBLE);
                    liveView.showMicRipple(mode, contents);
                } else {
                    showRadioMode(contents);
                }
                break;
            }
            default:
                showRadioMode(contents);
                break;
        }
    }

    /**
     * Link id and enabled flag are set on every radio update before the admin or user branch, and
     * the three panels are made exclusive.
     */
    private void showRadioMode(ContentsBean bean) {
        linkControl.setLinkId(bean.getLinkId());
        linkControl.setLinkEnabled(true);
        radioView.setVisibility(View.VISIBLE);
        musicView.setVisibility(View.GONE);
        liveView.setVisibility(View.GONE);

        if (PRoomPermission.isAdmin(permission)) {
            showRadioModeAdmin(bean);
        } else {
            showRadioModeUser(bean);
        }
    }

    /**
     * Logs a warning when there is no music view and returns before the feed is used.
     */
    public void updateMusicFeed(LiveFeed liveFeed) {
        if (musicView == null) LivingLog.logWarn("ProomMusicView", "mProomMusicView == null");
        if (musicView == null) return;
        musicView.updateFeed(liveFeed);
    }

    public void switchMusic(SwitchMusicBean bean) {
        if (musicView == null) return;
        musicView.switchMusic(bean);
    }

    /**
     * Replays the last updateContent arguments; it does nothing after reset, since contents is
     * then null.
     */
    private void refresh() {
        updateContent(mode, contents, linkMode, coverEnabled);
    }

    /**
     * With a linked user, the user id is stored before control state is pushed to the radio group,
     * then the author is bound and the avatar frame set. Without one, the seat is reset and any
     * running cover animation is cancelled.
     */
    private void showRadioModeAdmin(ContentsBean bean) {
        if (bean.hasLinkUser()) {
            linkControl.setUserId(bean.getUserId());
            if (radioGroup != null)
                radioGroup.updateControlState(linkControl.isControlEnabled(), permission);
            bindAnchor(
                    bean.getType(),
                    bean.getContent().getAuthor(),
                    bean.getSeat(),
                    bean.getContent().isIs_hidden_count(),
                    bean.isHostRole(),
                    bean.getAvatar_circlr_color()
            );
            LivingLog.writeLog("PROOM7", String.format("showRadioModeAdmin shouldRefreshAvatarFrame:%b", shouldRefreshAvatarFrame));
            radioGroup.setAvatarFrame(bean.getAvatarFrame());
        } else {
            radioGroup.resetSeat();
            resetRadioAdmin();
        }

    }

    /**
     * Same steps as the admin path, except the bean is also stored as contents first.
     */
    private void showRadioModeUser(ContentsBean bean) {
        contents = bean;
        if (contents.hasLinkUser()) {
            linkControl.setUserId(bean.getUserId());
            if (radioGroup != null)
                radioGroup.updateControlState(linkControl.isControlEnabled(), permission);
            bindAnchor(
                    bean.getType(),
                    bean.getContent().getAuthor(),
                    bean.getSeat(),
                    bean.getContent().isIs_hidden_count(),
                    bean.isHostRole(),
                    bean.getAvatar_circlr_color()
            );
            LivingLog.writeLog("PROOM7", String.format("showRadioModeAdmin shouldRefreshAvatarFrame:%b", shouldRefreshAvatarFrame));
            radioGroup.setAvatarFrame(bean.getAvatarFrame());
        } else {
            radioGroup.resetSeat();
            resetRadioUser();
        }
    }

    public void setRadioSelected(boolean selected) {
        if (radioGroup != null) radioGroup.setMicIcon(selected);
    }

    /**
     * Type 5 sets host mode, shows the seat with a ripple and turns seat control off; any other
     * type shows a plain seat with seat control on. Both unlock and report the author's uid with
     * playback false.
     */
    private void bindAnchor(int type, AuchorBean bean, String propUrl, boolean isHideGift, boolean isHostRole, String color) {
        anchor = bean;
        if (anchor == null) return;
        if (type == 5) {
            hostMode = true;
            radioShown = false;
            radioGroup.showSeatWithRipple(anchor, propUrl, isHideGift, isHostRole, color, mode);
            linkControl.setSeatControl(false);
            linkControl.setLocked(false);
            notifyCover(anchor.getUid(), false);
        } else {
            hostMode = false;
            radioShown = true;
            linkControl.setSeatControl(true);
            linkControl.setLocked(false);
            radioGroup.showSeat(anchor, propUrl, isHideGift, isHostRole, color, mode);
            notifyCover(anchor.getUid(), false);
        }
    }

    /**
     * Clears the radio flag, disables the control with no permission and stops the cover
     * animation.
     */
    private void resetRadioAdmin() {
        radioShown = false;
        if (radioGroup != null) radioGroup.updateControlState(false, null);
        cancelAnimation();
    }

    /**
     * Same body as resetRadioAdmin.
     */
    private void resetRadioUser() {
        radioShown = false;
        if (radioGroup != null) radioGroup.updateControlState(false, null);
        cancelAnimation();
    }

    private void notifyCover(String uid, boolean playback) {
        if (coverListener != null) coverListener.onCoverResult(uid, playback);
    }

    /**
     * The radio ripple wins when the radio panel is visible; in music mode the call has no effect.
     */
    public void togglePlayback(boolean start) {
        if (radioView.getVisibility() == View.VISIBLE) {
            if (start) {
                radioGroup.startRipple();
            } else {
                radioGroup.pauseRipple();
            }
        } else if (liveView.getVisibility() == View.VISIBLE) {
            if (start) {
                liveView.startAnimation();
            } else {
                liveView.stopAnimation();
            }

        }
    }

    /**
     * Formats the count with NumberUtils using 2 as given and writes it as the radio group's score
     * text.
     */
    public void showFormattedCount(long count) {
        String text = NumberUtils.formatLargeCountStrict(count, 2);
        radioGroup.setScoreText(text);
    }

    /**
     * When the set has started, Android reports cancel and then end to its listener, so the cover
     * is hidden and animating cleared.
     */
    private void cancelAnimation() {
        if (animatorSet != null)
            animatorSet.cancel();
    }


    /**
     * Scale runs from 0 to 600 ms with overshoot; the fade starts at 200 ms and ends at 800 ms, so
     * the cover shows fully for 200 ms, then fades while still growing. Each call builds a new set
     * in animatorSet, and showCover cancels the old one before getting here.
     */
    private void playCoverAnimation() {
        coverContainer.setVisibility(View.VISIBLE);
        coverContainer.setAlpha(FULL_ALPHA);
        animatorSet = new AnimatorSet();
        ValueAnimator scaleAnimator = ValueAnimator.ofObject(new FloatEvaluator(), START_SCALE, END_SCALE);
        scaleAnimator.setDuration(600);
        scaleAnimator.setInterpolator(new OvershootInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                coverContainer.setScaleX(scale);
                coverContainer.setScaleY(scale);
            }
        });

        ValueAnimator alphaAnim = ValueAnimator.ofObject(
                new FloatEvaluator(), FULL_ALPHA, NO_ALPHA);
        alphaAnim.setStartDelay(200);
        alphaAnim.setDuration(600);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                coverContainer.setAlpha(alpha);
            }
        });

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                coverContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverContainer.setVisibility(View.INVISIBLE);
                // Clearing the flag lets the next showCover run regardless of its level.
                animating.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating.set(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(scaleAnimator, alphaAnim);
        animatorSet.start();
    }

    /**
     * Stops a playing emoticon when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pagView != null && pagView.isPlaying()) {
            pagView.stop();
        }
    }

    /**
     * Wires the PAG listener that drives emotionPending, the result image and the end
     * notification.
     */
    private void bindPagView(View parent) {
        pagView = (PAGView) parent.findViewById(R.id.Hz);
        emotionImage = (SimpleDraweeView) parent.findViewById(R.id.HA);
        pagView.addListener(new PAGView.PAGViewListener() {
            @Override
            public void onAnimationStart(PAGView pagView) {
                // Hides any earlier result image while a new emoticon plays.
                emotionImage.setVisibility(INVISIBLE);
                emotionPending = true;
            }

            @Override
            public void onAnimationEnd(PAGView pagView) {
                if (pagView != null) {
                    pagView.setVisibility(INVISIBLE);
                }
                // Only a "special" emoticon with at least one result shows an image; for example
                // results ["u"] show "u" for three seconds, then hide it and report the end, while
                // an empty first url reports the end at once.
                if (emotionBean != null && "special".equals(emotionBean.emoticon.type) && emotionBean.result.size() > 0) {
                    String url = emotionBean.result.get(0);
                    if (!TextUtils.isEmpty(url)) {
                        emotionImage.setVisibility(VISIBLE);
                        FrescoImageLoader.getInstance().loadImage(emotionImage, url);
                        // The timer fires off the main thread by RxJava default, so observeOn
                        // moves the hide and notification back to the UI thread.
                        Observable.timer(3, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        emotionImage.setVisibility(INVISIBLE);
                                        notifyEmotionEnd();
                                    }
                                });
                    } else {
                        notifyEmotionEnd();
                    }
                } else {
                    notifyEmotionEnd();
                }
            }

            @Override
            public void onAnimationCancel(PAGView pagView) {
                // A cancelled emoticon shows no result image and ends at once.
                if (pagView != null) {
                    pagView.setVisibility(INVISIBLE);
                }
                notifyEmotionEnd();
            }

            @Override
            public void onAnimationRepeat(PAGView pagView) {

            }
        });
    }

    /**
     * Reports the sender of whatever bean is current, so a bean replaced during playback changes
     * the reported sender.
     */
    private void notifyEmotionEnd() {
        emotionPending = false;
        if (emotionListener != null) {
            emotionListener.onEmotionFinished(emotionBean.sender);
        }
    }

    /**
     * The listener is told only for a non-null bean; the bean then stays as the source of the
     * sender reported when playback ends.
     */
    public void setEmotion(RoomEmotionBean bean) {
        emotionBean = null;
        emotionBean = bean;
        if (emotionListener != null && emotionBean != null) {
            emotionListener.onEmotionSelected(emotionBean);
        }
    }

    public void setEmotionListener(OnRoomEmotionListener listener) {
        emotionListener = listener;
    }

    /**
     * False when there is no PAG view; otherwise true while playing or while the post-play image
     * is pending.
     */
    public boolean isEmotionPlaying() {
        return pagView == null ? false : emotionPending || pagView.isPlaying();
    }

    /**
     * Sizes the PAG view to the avatar of the visible panel: 10 dp below the top on the radio
     * panel, at the avatar's own top on the live panel. Sizes come from laid-out views and are 0
     * before layout; with only music showing, the last layout params are kept.
     */
    public void showEmoticon(String id) {
        if (pagView != null) {
            pagView.setVisibility(VISIBLE);
            if (radioView.getVisibility() == View.VISIBLE) {
                LayoutParams lp = (LayoutParams) pagView.getLayoutParams();
                lp.topMargin = DisplayUtils.dip2px(10);
                lp.width = radioGroup.getAvatarView().getWidth();
                lp.height = radioGroup.getAvatarView().getHeight();
                pagView.setLayoutParams(lp);
            } else if (liveView.getVisibility() == View.VISIBLE) {
                LayoutParams lp = (LayoutParams) pagView.getLayoutParams();
                lp.width = liveView.getAvatarView().getWidth();
                lp.height = liveView.getAvatarView().getHeight();
                lp.topMargin = liveView.getAvatarView().getTop();
                pagView.setLayoutParams(lp);
            }

            // The PAG file is loaded from the local path that AppResLocalMgr gives for this id.
            PAGFile pagFile = PAGFile.Load(AppResLocalMgr.getInstance().getEmoticonPagPath(id));
            pagView.setFile(pagFile);
            pagView.play();
        }
    }

    /**
     * Runs only after updateContent enabled covers and until reset. For example, with a level 2
     * cover running, a level 1 request is dropped, while level 2 or 3 cancels it and takes over.
     */
    public void showCover(String url, int level, int multiply) {
        if (!coverEnabled) return;
        if (coverContainer == null) return;
        // a running animation only gives way to one of the same or a higher level
        if (animating.get()) {
            if (coverLevel > level) return;
            if (animatorSet != null)
                animatorSet.cancel();
        }
        // Flag and level are claimed before the image loads, so a lower-level request during
        // loading is refused too.
        animating.set(true);
        coverLevel = level;
        coverContainer.setVisibility(View.VISIBLE);
        // A multiplier above 1, such as 3, shows the multiplier view; 1 or less hides it.
        if (multiply > 1) {
            ViewUtils.showView(giftView);
            giftView.showMultiplier(multiply);
        } else {
            ViewUtils.hideView(giftView);
        }
        FrescoImageLoader.getInstance().loadImageWithOptions(coverImage, url, false, false, new ControllerListener() {

            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            // Animation starts only once the final image is set, so the cover scales in with its
            // picture.
            @Override
            public void onFinalImageSet(String id, @androidx.annotation.Nullable Object imageInfo, @androidx.annotation.Nullable Animatable animatable) {
                if (coverContainer != null) {
                    playCoverAnimation();
                }
            }

            @Override
            public void onIntermediateImageSet(String url, @androidx.annotation.Nullable Object imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            // Clears the flag at once so later covers are not blocked, and hides the container on
            // the UI thread.
            @Override
            public void onFailure(String id, Throwable throwable) {
                animating.set(false);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (coverContainer != null) {
                            coverContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onRelease(String id) {

            }
        });
    }

    /**
     * Only clicks on the overlay itself count: with the live panel visible it sends targetId,
     * otherwise linked content goes to onContentClick and an empty seat to onLiveClick with the
     * parsed index.
     */
    @Override
    public void onClick(View v) {
        if (coverListener == null) return;

        int id = v.getId();
        if (id == R.id.ID) {
            if (contents == null) return;
            if (liveView.getVisibility() == View.VISIBLE) {
                coverListener.onTargetClick(targetId);
            } else {
                if (contents.hasLinkUser()) {
                    coverListener.onContentClick(contents);
                } else {
                    coverListener.onLiveClick(permission, getPRoomIndex());
                }
            }

        }
    }

    /**
     * Clearing contents makes refresh, setPermission and onClick do nothing until new content
     * arrives; mode, link state and permission are kept.
     */
    public void reset() {
        contents = null;
        coverEnabled = false;
        setOnTouchListener(null);
        setVisibility(View.GONE);
    }

    public ProomRadioGroup getRadioGroup() {
        return radioGroup;
    }

    public ProomLiveView getLiveView() {
        return liveView;
    }

    /**
     * Callbacks for clicks on the overlay and its control and for author binding.
     */
    public interface ProomCoverListener {
        void onLiveClick(PRoomPermission permission, int index);

        void onLinkClick(PRoomPermission permission, LinkControlBean bean);

        void onContentClick(ContentsBean contents);

        void onTargetClick(String uid);

        void onCoverResult(String uid, boolean playback);

        boolean isCoverLocked();
    }

    /**
     * Told when an emoticon is chosen and, with the sender's uid, when its playback and any result
     * image finish.
     */
    public interface OnRoomEmotionListener {
        void onEmotionSelected(RoomEmotionBean bean);

        void onEmotionFinished(String uid);
    }
}
