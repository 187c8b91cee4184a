/*
 * Drives the views of one seat: a holder that looks up child views from a seat layout and then
 * changes their visibility, text, images, sizes and animations as the seat changes state.
 * initViews must run first, because every other method reads the view fields it fills. showSeat
 * and showSeatWithRipple bind an occupant through setSeatOccupied, setPanelVisibility and
 * bindAnchorInfo, in that order, while resetSeat and clearSeat return the seat to an empty look.
 * bindContents applies per-seat styling from a ContentsBean and starts the ripple Lottie
 * animation. Avatar frames come from AvatarFrameDownloader and then alternate between an animated
 * and a static image through delayed WeakHandler messages, all gated by the stopAvatarFrame flag.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.live.layout.bean.AvatarFrame;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.yuewan.level.AppResLocalMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Function:ProomRadioGroup
 * UI展示
 */

public class ProomRadioGroup implements WeakHandler.IHandler {
    /**
     * Log tag for the avatar-frame and playback lines; setAvatarFrame, setAvatarRingColor and
     * updateControlState log under other tag strings.
     */
    private static final String TAG = "PROOM7";
    /**
     * Lottie ripple view; bindContents picks its composition, startRipple and pauseRipple switch
     * looping, and setSize and applySmallLayout size it at 1.5 times the avatar width.
     */
    private LottieAnimationView rippleView;
    /**
     * Shown and clickable only while canControl() holds when updateControlState runs.
     */
    private ImageView controlButton;
    private RoundedImageView avatarView;
    private TextView nameView;
    /**
     * Hosts the AnimationDrawable of a downloaded frame; handleMessage swaps it with
     * staticFrameView.
     */
    private SimpleDraweeView animFrameView;
    /**
     * Shows the still image from AvatarFrame.image, and during the static phase of the frame
     * cycle.
     */
    private SimpleDraweeView staticFrameView;
    /**
     * Filled by loadSeatImage, which skips a URL equal to lastSeatImageUrl.
     */
    private SimpleDraweeView seatImageView;
    /**
     * Hidden whenever the seatMode field is 1 and shown for any other value.
     */
    private ViewGroup seatContainer;
    private View speakerBgView;
    private ImageView genderIcon;
    private TextView subNameView;
    /**
     * Last value passed to setLinkUserVisible; updateLinkUserView re-applies it at the end of
     * resetSeat, clearSeat and the three visibility helpers.
     */
    private boolean linkUserVisible;
    private View linkUserView;
    private TextView verifiedNameView;
    private TextView levelView;
    private TextView linkUserText;
    private ImageView seatBoxView;
    private ImageView micIcon;
    /**
     * Set by bindContents or setContents. A value of 1 hides seatContainer in updateDynamicSeat,
     * setSeatOccupied and bindAnchorInfo.
     */
    private int seatMode;
    private Context context;

    /**
     * Written only by updateControlState and read by canControl; bindContents and setSpeakerInfo
     * take their own isMe argument and leave this field alone.
     */
    private boolean isMe;

    // 帧动画封装
    private AvatarFrameDownloader avatarFrameDownloader;
    /**
     * True while no frame animation should run. handleMessage and the download success callback
     * both return early while it is set; setAvatarFrame clears it before a download and
     * resetAvatarFrame sets it again.
     */
    private volatile boolean stopAvatarFrame = true;
    /**
     * This object is passed as the handler's IHandler; the two frame message codes below are
     * posted here and handled in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Drawable currently placed in animFrameView by playAvatarAnimation; handleMessage starts and
     * stops it.
     */
    private AnimationDrawable frameDrawable;
    /**
     * Used only as message codes on handler; 17 starts the animated phase and 18 the static phase.
     */
    private static final int MSG_PLAY_AVATAR_FRAME_ANIMATION = 17;
    private static final int MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION = 18;
    /**
     * Set on download success and cleared by resetAvatarFrame; supplies drawable, singleLoop,
     * interval and alwaysShowStatic.
     */
    private AvatarFrameDownloader.AvatarFrameInfo frameInfo;
    /**
     * Replaced on each setAvatarFrame call that has an animation, and set to null by
     * resetAvatarFrame.
     */
    private AvatarFrameDownloader.AvatarFrameDownloaderListern frameListener;
    /**
     * Stored by updateControlState and checked by canControl.
     */
    private PRoomPermission permission;
    /**
     * Set only by startRipple and cleared only by pauseRipple; the playAnimation calls in
     * bindContents do not change it.
     */
    private boolean ripplePlaying;
    /**
     * Starts empty and is updated only after Fresco reports a final image, so a URL whose load
     * never completes is requested again on the next call.
     */
    private String lastSeatImageUrl = "";
    private OnClickControlView clickListener;
    /**
     * Occupant last bound by bindAnchorInfo.
     */
    public AuchorBean anchor;
    /**
     * ContentsBean from bindContents or setContents; bindAnchorInfo reads it for the link-user
     * view and the avatar border.
     */
    private ContentsBean contents;


    /**
     * Callback type stored by setOnClickControlListener.
     */
    public interface OnClickControlView {
        void onControlClick();
    }


    /**
     * Binds every view field by id from the given seat layout and keeps the context for drawables
     * and colors. A missing id leaves its field null; many methods check for null, but
     * setSpeakerInfo, setMicIcon, setSize and applySmallLayout dereference their views directly,
     * so the layout must contain them for those calls.
     */
    public void initViews(Context context, View view) {
        this.context = context;
        rippleView = view.findViewById(R.id.proom_ripple);
        controlButton = view.findViewById(R.id.proom_control);
        avatarView = view.findViewById(R.id.proom_avatar);
        nameView = view.findViewById(R.id.proom_name);
        animFrameView = view.findViewById(R.id.proom_anim_frame);
        staticFrameView = view.findViewById(R.id.proom_static_frame);
        seatImageView = view.findViewById(R.id.proom_seat_image);
        seatContainer = view.findViewById(R.id.proom_seat_container);
        speakerBgView = view.findViewById(R.id.proom_speaker_bg);
        linkUserView = view.findViewById(R.id.proom_link_user);
        levelView = view.findViewById(R.id.proom_level);
        verifiedNameView = view.findViewById(R.id.proom_verified_name);
        linkUserText = view.findViewById(R.id.proom_link_user_text);
        micIcon = view.findViewById(R.id.proom_mic_icon);
        genderIcon = view.findViewById(R.id.proom_gender_icon);
        subNameView = view.findViewById(R.id.proom_sub_name);
        seatBoxView = view.findViewById(R.id.proom_seat_box);
    }


    /**
     * 同意连麦展示
     */
    public void setLinkUserVisible(boolean showLinkUser) {
        // The flag is stored before it is applied so that later visibility passes re-apply the
        // same value.
        linkUserVisible = showLinkUser;
        updateLinkUserView();
    }

    /**
     * Maps the flag to ViewUtils show or hide calls on linkUserView.
     */
    private void updateLinkUserView() {
        if (!linkUserVisible) {
            ViewUtils.hideView(linkUserView);
        } else {
            ViewUtils.showView(linkUserView);
        }
    }

    /**
     * anchorBean is the display name string handed to setSpeakerInfo. With null contents, only the
     * link-user views are hidden and the speaker info is set; the level background, seat box and
     * ripple stay as they were. When contents has no link user, both link-user views are hidden;
     * when it has one, they are left as they are.
     */
    public void bindContents(final ContentsBean contentsBean, String gender, String anchorBean, boolean isMe, int seatMode) {
        this.seatMode = seatMode;
        this.contents = contentsBean;
        if (this.contents == null) {
            linkUserText.setVisibility(View.GONE);
            linkUserView.setVisibility(View.INVISIBLE);
            setSpeakerInfo(gender, anchorBean, isMe);
            return;
        } else if (!this.contents.hasLinkUser()) {
            linkUserView.setVisibility(View.INVISIBLE);
            linkUserText.setVisibility(View.GONE);
        }

        // Values 0 to 3 choose a level background; any other value keeps the previous background.
        switch (contentsBean.bean_colour){
            case 0:
                levelView.setBackground(context.getDrawable(R.drawable.bg_bean_colour_0));
                break;
            case 1:
                levelView.setBackground(context.getDrawable(R.drawable.bg_bean_colour_1));
                break;
            case 2:
                levelView.setBackground(context.getDrawable(R.drawable.bg_bean_colour_2));
                break;
            case 3:
                levelView.setBackground(context.getDrawable(R.drawable.bg_bean_colour_3));
                break;
        }

        // 0 clears the seat box image and 1 or 2 set one; other values leave the previous image.
        switch (contentsBean.pk_seat_box) {
            case 0:
                seatBoxView.setImageDrawable(null);
                break;
            case 1:
                seatBoxView.setImageDrawable(context.getDrawable(R.drawable.bg_pk_seat_box_1));
                break;
            case 2:
                seatBoxView.setImageDrawable(context.getDrawable(R.drawable.bg_pk_seat_box_2));
                break;
        }


        // Looks for a local Lottie file named after mic_ripple_uk; for a key "abc" the path is
        // DEST_LOCAL_MIC_RIPPLE + separator + "abc.json". An empty key, a missing file or a failed
        // open all fall back to the bundled "proom_speaker.json" asset.
        if (!TextUtils.isEmpty(contentsBean.mic_ripple_uk)) {
            File rippleFile = new File(AppResLocalMgr.Path.DEST_LOCAL_MIC_RIPPLE + File.separator + contentsBean.mic_ripple_uk + ".json");
            if (rippleFile.exists()) {
                try {
                    LottieComposition.Factory.fromInputStream(new FileInputStream(rippleFile), new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(@Nullable LottieComposition composition) {
                            // A null composition just returns, leaving the view unchanged with no
                            // fallback asset.
                            if (composition == null) {
                                return;
                            }
                            rippleView.setComposition(composition);
                            rippleView.playAnimation();
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    rippleView.setAnimation("proom_speaker.json");
                    rippleView.playAnimation();
                }
            } else {
                rippleView.setAnimation("proom_speaker.json");
                rippleView.playAnimation();
            }
        } else {
            rippleView.setAnimation("proom_speaker.json");
            rippleView.playAnimation();
        }

        // Speaker info is applied last on this path and first on the null-contents path, so both
        // paths end with the same name styling.
        setSpeakerInfo(gender, anchorBean, isMe);
    }


    /**
     * Stores the values without touching any view; they take effect on the next bindAnchorInfo,
     * updateDynamicSeat or setSeatOccupied call.
     */
    public void setContents(ContentsBean contentsBean, int seatMode) {
        this.contents = contentsBean;
        this.seatMode = seatMode;
    }

    /**
     * In seatMode 1 only the container is hidden. Otherwise dynamicSeatChat must be non-null,
     * because its dynamic_seat_box is read.
     */
    public void updateDynamicSeat(DynamicSeatChat dynamicSeatChat) {
        if (seatContainer == null)
            return;
        if (seatMode == 1) {
            seatContainer.setVisibility(View.GONE);
        } else {
            seatContainer.setVisibility(View.VISIBLE);
            if (seatImageView != null)
                loadSeatImage(dynamicSeatChat.dynamic_seat_box);
        }
    }

    /**
     * imageUrl must be non-null because equals is called on it. For example, a first "u1" loads
     * and is recorded on success, a second "u1" returns at once, and "u2" loads again.
     */
    public void loadSeatImage(final String imageUrl) {
        if (imageUrl.equals(lastSeatImageUrl))
            return;
        FrescoImageLoader.getInstance().loadImageWithListener(seatImageView, imageUrl, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String s, @javax.annotation.Nullable Object o, @javax.annotation.Nullable Animatable animatable) {
                super.onFinalImageSet(s, o, animatable);
                lastSeatImageUrl = imageUrl;
            }
        });
    }

    /**
     * "F" and "M" pick gendered name backgrounds, and an empty gender picks the default. Any other
     * non-empty value keeps the previous background. isMe is checked afterwards, so its background
     * overrides all of these.
     */
    public void setSpeakerInfo(String gender, String anchorBean, boolean isMe) {
        if (nameView != null) {
            nameView.setText(anchorBean);
            if (!TextUtils.isEmpty(gender)) {
                if (gender.equals("F")) {
                    nameView.setBackgroundResource(R.drawable.bg_name_female);
                } else if (gender.equals("M")) {
                    nameView.setBackgroundResource(R.drawable.bg_name_male);
                }
            } else {
                nameView.setBackgroundResource(R.drawable.bg_name_default);
            }

            if (isMe) {
                nameView.setBackgroundResource(R.drawable.bg_name_me);
            }
        }

        // The sub name is written only when it is already visible; showSeat hides the panel first,
        // so this text is not updated while the panel is hidden.
        if (subNameView != null && subNameView.getVisibility() == View.VISIBLE) {
            subNameView.setText(anchorBean);
        }

        if (speakerBgView != null) {
            if (isMe) {
                speakerBgView.setVisibility(View.VISIBLE);
            } else {
                speakerBgView.setVisibility(View.GONE);
            }
        }

        // genderIcon, verifiedNameView and subNameView are used without null checks, so initViews
        // must have found them.
        if (isMe) {
            genderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_seat_me));
            verifiedNameView.setTextColor(Color.parseColor("#FFF093"));
            subNameView.setTextColor(Color.parseColor("#FFF093"));
        } else {
            genderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_seat_normal));
            verifiedNameView.setTextColor(Color.WHITE);
            subNameView.setTextColor(Color.parseColor("#7DFFFFFF"));
        }

    }


    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (stopAvatarFrame) {
            LivingLog.writeLog(TAG, String.format("isStopAvatarFrame:%b", stopAvatarFrame));
            return;
        }
        switch (what) {
            case MSG_PLAY_AVATAR_FRAME_ANIMATION:
                LivingLog.writeLog(TAG, "MSG_PLAY_AVATAR_FRAME_ANIMATION");
                // Without frameInfo or its drawable, no follow-up message is posted, so the cycle
                // ends here.
                if (frameInfo != null && frameInfo.drawable != null) {
                    animFrameView.setVisibility(View.VISIBLE);
                    staticFrameView.setVisibility(frameInfo.alwaysShowStatic ? View.VISIBLE : View.GONE);
                    frameDrawable.start();
                    // The animated phase is timed at 100 ms per frame times singleLoop. For
                    // example, 20 frames with singleLoop 3 gives 6000 ms before the static frame
                    // is shown.
                    handler.sendEmptyMessageDelayed(MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION, frameInfo.drawable.getNumberOfFrames() * 100 * frameInfo.singleLoop);
                }
                break;
            case MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION:
                LivingLog.writeLog(TAG, "MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION");
                // This phase relies on frameDrawable and frameInfo having been set by
                // playAvatarAnimation and the download callback.
                animFrameView.setVisibility(View.GONE);
                frameDrawable.stop();
                staticFrameView.setVisibility(View.VISIBLE);
                // interval is in seconds. For example, 5 keeps the static frame for 5000 ms
                // before the animation plays again.
                handler.sendEmptyMessageDelayed(MSG_PLAY_AVATAR_FRAME_ANIMATION, frameInfo.interval * 1000);
                break;
            default:
        }

    }

    /**
     * A null frame resets the cycle. A non-empty image shows the static frame, and an empty one
     * makes it INVISIBLE so it keeps its space. With no animation the method returns before
     * touching the handler or the stop flag.
     */
    public void setAvatarFrame(final AvatarFrame avatarFrame) {
        LivingLog.writeLog("PROOM6", String.format("setAvatarFrame"));
        if (avatarFrame == null) {
            resetAvatarFrame();
            return;
        }

        if (!TextUtils.isEmpty(avatarFrame.image)) {
            staticFrameView.setVisibility(View.VISIBLE);
            staticFrameView.setImageURI(avatarFrame.image);
        } else {
            staticFrameView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(avatarFrame.animation)) {
            return;
        }
        // The downloader is fetched lazily from its getInstance() and kept for later calls.
        if(avatarFrameDownloader == null){
            avatarFrameDownloader = AvatarFrameDownloader.getInstance();
        }

        // Pending messages are removed before the new download so the previous cycle's timers
        // cannot fire against the new frame; the flag is cleared so the callback and messages are
        // allowed to run.
        handler.removeMessages(MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION);
        handler.removeMessages(MSG_PLAY_AVATAR_FRAME_ANIMATION);
        stopAvatarFrame = false;
        // On success, a frame whose alwaysShowStatic is set shows only the static image and starts
        // no cycle, while any other frame starts the cycle through playAvatarAnimation. A reset
        // made before the callback arrives makes it return without showing anything.
        frameListener = new AvatarFrameDownloader.AvatarFrameDownloaderListern() {
            @Override
            public void onLoadSuccess(AvatarFrameDownloader.AvatarFrameInfo info) {
                HLog.write(TAG, String.format("onLoadDrawableSuccess"));
                if (stopAvatarFrame) {
                    HLog.write(TAG, String.format("isStopAvatarFrame is true,don't show"));
                    return;
                }
                frameInfo = info;
                if (frameInfo != null && frameInfo.alwaysShowStatic) {
                    staticFrameView.setVisibility(View.VISIBLE);
                    staticFrameView.setImageURI(avatarFrame.image);
                } else {
                    playAvatarAnimation(frameInfo);
                }
            }

            @Override
            public void onLoadFailed() {
                // A failed download clears any running cycle and hides the animated view.
                HLog.write(TAG, String.format("onLoadDrawableFailed"));
                resetAvatarFrame();
            }
        };

        avatarFrameDownloader.downloadAvatarFrame(
                avatarFrame.animation, frameListener);
    }

    /**
     * Starts the animated phase that handleMessage then continues: it hides the static frame, puts
     * the drawable into animFrameView, starts it if it is not already running, and schedules
     * message 18. frameInfo.drawable must be non-null here. For example, 10 frames with singleLoop
     * 2 give a 2000 ms delay.
     */
    private void playAvatarAnimation(AvatarFrameDownloader.AvatarFrameInfo frameInfo) {
        LivingLog.writeLog(TAG, String.format("playAvatarAnimation"));
        if (frameInfo == null) {
            return;
        }
        staticFrameView.setVisibility(View.GONE);
        if (frameInfo != null) {
            frameDrawable = frameInfo.drawable;
            animFrameView.setVisibility(View.VISIBLE);
            animFrameView.setImageDrawable(frameDrawable);
        }
        if (!frameDrawable.isRunning()) {
            frameDrawable.start();
        }
        handler.sendEmptyMessageDelayed(MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION, frameDrawable.getNumberOfFrames() * 100 * frameInfo.singleLoop);
    }

    /**
     * Messages are removed first so no queued phase change runs after the reset. The stop flag
     * also discards a download success that arrives later. staticFrameView is not touched here,
     * which is why resetSeat and clearSeat hide it on their own.
     */
    private void resetAvatarFrame() {
        handler.removeMessages(MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION);
        handler.removeMessages(MSG_PLAY_AVATAR_FRAME_ANIMATION);
        if (frameDrawable != null) {
            frameDrawable.stop();
        }
        if (animFrameView != null) {
            animFrameView.setVisibility(View.GONE);
        }
        stopAvatarFrame = true;
        frameInfo = null;
        frameListener = null;
    }

    /**
     * True when the stored permission allows seat control or the isMe field is set.
     */
    private boolean canControl() {
        return PRoomPermission.canControlSeat(permission) || isMe;
    }

    /**
     * Both fields are stored before canControl() is called, because it reads them rather than the
     * arguments.
     */
    public void updateControlState(boolean isMe, PRoomPermission permission) {
        this.permission = permission;
        this.isMe = isMe;
        boolean isCanAction = canControl();
        LivingLog.writeLog("setControlViewState", String.format("isMe:%b,isCanAction:%b", isMe, isCanAction));
        if (controlButton != null) {
            controlButton.setVisibility(!isCanAction ? View.GONE : View.VISIBLE);
            controlButton.setClickable(isCanAction);
        }
    }


    public void setOnClickControlListener(OnClickControlView listener) {
        this.clickListener = listener;
    }

    public void setNameText(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }


    /**
     * The score is shown in levelView; resetSeat and clearSeat put "0" back there.
     */
    public void setScoreText(String score) {
        if (levelView != null) {
            levelView.setText(score);
        }
    }

    /**
     * setSeatOccupied(false) shows the ripple view and hides the control button. The panel is then
     * hidden before the occupant is bound.
     */
    public void showSeat(AuchorBean anchor, String score, boolean hideGender, boolean isLinkUser, String avatarRingColor, int seatMode) {
        setSeatOccupied(false);
        setPanelVisibility(View.GONE);
        bindAnchorInfo(anchor, score, hideGender, isLinkUser, avatarRingColor, seatMode);
    }

    /**
     * setSeatOccupied(true) shows the control button and sets the ripple view to GONE. pauseRipple
     * then stops further looping if a ripple started by startRipple is still running.
     */
    public void showSeatWithRipple(AuchorBean anchor, String score, boolean hideGender, boolean isLinkUser, String avatarRingColor, int seatMode) {
        setSeatOccupied(true);
        setPanelVisibility(View.GONE);
        bindAnchorInfo(anchor, score, hideGender, isLinkUser, avatarRingColor, seatMode);
        pauseRipple();
    }


    /**
     * The panel is shown first, which also hides both frame views. The seat views then go GONE and
     * the frame cycle and ripple are stopped.
     */
    public void resetSeat() {
        setPanelVisibility(View.VISIBLE);
        setSeatVisibility(View.GONE);
        hideView(animFrameView);
        pauseRipple();
        resetAvatarFrame();
        hideView(staticFrameView);
        if (levelView != null) {
            levelView.setText("0");
        }
        updateLinkUserView();
    }

    /**
     * Unlike resetSeat, the gender icon and sub name are hidden rather than shown, so the seat
     * shows neither the occupant nor the empty panel.
     */
    public void clearSeat() {
        hideView(rippleView);
        hideView(avatarView);
        hideView(controlButton);
        hideView(nameView);
        hideView(verifiedNameView);
        hideView(levelView);
        hideView(genderIcon);
        hideView(subNameView);
        hideView(staticFrameView);
        hideView(seatContainer);
        resetAvatarFrame();
        pauseRipple();
        if (levelView != null) {
            levelView.setText("0");
        }
        updateLinkUserView();
    }

    /**
     * loop(false) lets the current Lottie pass finish without starting another one, rather than
     * cutting the animation off.
     */
    public void pauseRipple() {
        // Acts only when the local flag and rippleView.isAnimating() agree. Repeated calls therefore do
        // nothing, and the flag stays in step with the view.
        if (ripplePlaying && rippleView.isAnimating()) {
            rippleView.loop(false);
            ripplePlaying = false;
        }

    }

    /**
     * Restarts from progress 0 with looping. Because bindContents plays the ripple without setting
     * the flag, this call is skipped while that animation is still running.
     */
    public void startRipple() {
        if (!ripplePlaying && !rippleView.isAnimating()) {
            rippleView.setProgress(0f);
            rippleView.loop(true);
            rippleView.playAnimation();
            ripplePlaying = true;
        }
    }

    /**
     * Only swaps the icon image; bindAnchorInfo decides whether micIcon is visible.
     */
    public void setMicIcon(boolean isMicOn) {
        if (isMicOn) {
            micIcon.setImageResource(R.drawable.ic_mic_on);
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_off);
        }
    }

    /**
     * anchor must be non-null, because getVerifiedName, getAvatarM and dynamic_seat_box are read
     * from it. nameView receives the score argument. The seatMode parameter decides the mic and
     * link text, while the stored field decides seatContainer.
     */
    private void bindAnchorInfo(AuchorBean anchor, String score, boolean hideGender, final boolean isLinkUser, String avatarRingColor, int seatMode) {
        this.anchor = anchor;
        seatBoxView.setVisibility(View.VISIBLE);
        if (nameView != null) {
            nameView.setText(score);
        }

        if (verifiedNameView != null) {
            // The shader is cleared first so a gradient from a previous occupant does not carry
            // over.
            verifiedNameView.getPaint().setShader(null);
            verifiedNameView.setText(anchor.getVerifiedName());
            if (anchor != null && anchor.new_noble != null && anchor.new_noble.my_privilege != null) {
                // The gradient applies only when privilege "9" is present and "12" is absent. Its
                // length is the text size times the character count; for example, 30 px text with
                // 8 characters gives 240 px. CLAMP extends the end colors past that length.
                NewNobleBean.PrivilegeBean uid_vision = anchor.new_noble.my_privilege.get("9");
                NewNobleBean.PrivilegeBean scope_noble = anchor.new_noble.my_privilege.get("12");
                if (uid_vision != null && scope_noble == null) {
                    int[] color = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                    float[] position = {0f, 0.5f, 1f};
                    float size = verifiedNameView.getPaint().getTextSize() * verifiedNameView.getText().length();
                    LinearGradient linearGradient = new LinearGradient(0f, 0f, size, 0f, color, position, Shader.TileMode.CLAMP);
                    verifiedNameView.getPaint().setShader(linearGradient);
                }
            }
            // Sits inside the verifiedNameView null check, so linkUserView is hidden here only
            // when that view exists and contents has no link user.
            if (contents == null || !contents.hasLinkUser()) {
                linkUserView.setVisibility(View.INVISIBLE);
            }
        }


        // In mode 6 the mic icon marks link users and the link text is hidden; in any other mode
        // the icon is hidden and the text follows isLinkUser.
        if (seatMode == 6) {
            if (isLinkUser) {
                micIcon.setVisibility(View.VISIBLE);
            } else {
                micIcon.setVisibility(View.GONE);
            }
            linkUserText.setVisibility(View.GONE);
        } else {
            micIcon.setVisibility(View.GONE);
            linkUserText.setVisibility(isLinkUser ? View.VISIBLE : View.GONE);
        }
        showView(avatarView);
        hideView(genderIcon);
        if (this.seatMode == 1) {
            hideView(seatContainer);
        } else {
            showView(seatContainer);
        }

        if (avatarView != null) {
        	// The 2 dp border appears only for a contents marked as a boss position; otherwise the
        	// border width is 0.
        	RoundingParams roundingParams = avatarView.getHierarchy().getRoundingParams();
            if(contents != null && contents.isIs_boss_pos()){
                roundingParams.setBorder(context.getResources().getColor(R.color.proom_avatar_border), DisplayUtils.dp2px(2.0f));
            }else{
                roundingParams.setBorder(context.getResources().getColor(R.color.proom_avatar_border), 0);
            }

            if(anchor!=null && anchor.new_noble!=null && anchor.new_noble.my_privilege!= null){
                // With privilege "12" a bundled drawable replaces the avatar; otherwise the medium
                // avatar URL is loaded with rounding.
                NewNobleBean.PrivilegeBean avatar = anchor.new_noble.my_privilege.get("12");
                if(avatar != null){
                    FrescoImageLoader.getInstance().loadResourceId(avatarView, R.drawable.ic_privilege_avatar);
                }else{
                    FrescoImageLoader.getInstance().loadRoundedImage(avatarView, anchor.getAvatarM());
                }
            }else{
                FrescoImageLoader.getInstance().loadRoundedImage(avatarView, anchor.getAvatarM());
            }
            // A valid non-empty ring color replaces the rounding params set just above.
            setAvatarRingColor(avatarRingColor);
            // A non-empty dynamic_seat_box is shown and loaded, and an empty one hides
            // seatImageView.
            if(!TextUtils.isEmpty(anchor.dynamic_seat_box)){
                ViewUtils.showView(seatImageView);
                loadSeatImage(anchor.dynamic_seat_box);
            }else{
                ViewUtils.hideView(seatImageView);
            }
        }

        if (levelView != null) {
            // INVISIBLE rather than GONE keeps the level view's space in the layout.
            levelView.setVisibility(hideGender ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The ripple view is made VISIBLE first, but inside the control-button branch it becomes
     * VISIBLE for an empty seat and GONE for an occupied one. Both inner branches for an empty
     * seat hide the control button.
     */
    private void setSeatOccupied(boolean isOccupied) {
        if (rippleView != null) {
            rippleView.setVisibility(View.VISIBLE);
        }

        if (controlButton != null) {
            if (isOccupied) {
                showView(controlButton);
            } else {
                if (canControl()) {
                    hideView(controlButton);
                } else {
                    hideView(controlButton);
                }
            }
            rippleView.setVisibility(!isOccupied ? View.VISIBLE : View.GONE);
        }
        if (nameView != null) {
        }

        if (avatarView != null) {
            avatarView.setVisibility(View.VISIBLE);
        }

        // The container follows the stored seatMode field, not an argument.
        if (seatContainer != null) {
            if (seatMode == 1) {
                seatContainer.setVisibility(View.GONE);
            } else {
                seatContainer.setVisibility(View.VISIBLE);
            }
        }

        if (verifiedNameView != null) {
            verifiedNameView.setVisibility(View.VISIBLE);
        }

        if (levelView != null) {
            levelView.setVisibility(View.VISIBLE);
        }
        updateLinkUserView();
    }

    /**
     * Applies one visibility to every seat view; the control button takes it only while
     * canControl() holds and is GONE otherwise.
     */
    private void setSeatVisibility(int visibility) {
        if (rippleView != null) {
            rippleView.setVisibility(visibility);
        }

        if (controlButton != null) {
            if (canControl()) {
                controlButton.setVisibility(visibility);
            } else {
                hideView(controlButton);
            }
        }
        if (nameView != null) {
        }

        if (avatarView != null) {
            avatarView.setVisibility(visibility);
        }

        if (seatContainer != null) {
            seatContainer.setVisibility(visibility);
        }

        if (verifiedNameView != null) {
            verifiedNameView.setVisibility(visibility);
        }

        if (levelView != null) {
            levelView.setVisibility(visibility);
        }

        if (seatBoxView != null) {
            seatBoxView.setVisibility(visibility);
        }
        updateLinkUserView();
    }

    /**
     * VISIBLE also hides both frame views, while GONE leaves the frame views as they are.
     */
    private void setPanelVisibility(int visibility) {
        if (genderIcon != null) {
            genderIcon.setVisibility(visibility);
        }
        if (subNameView != null) {
            subNameView.setVisibility(visibility);
        }

        if (visibility == View.VISIBLE) {
            if (animFrameView != null) {
                animFrameView.setVisibility(View.GONE);
            }
            if (staticFrameView != null) {
                staticFrameView.setVisibility(View.GONE);
            }
        }
        updateLinkUserView();
    }

    /**
     * Null-safe GONE helper; showView below is its VISIBLE counterpart.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of three avatar sizes by comparing the seat width with 20% and 30% of the screen
     * width. On a 1080 px screen, a seat below 216 px gets 120 px along with 12 sp and 10 sp text,
     * one above 324 px gets 207 px, and any width in between gets 152 px.
     */
    public void adjustByWidth(RelativeLayout.LayoutParams seatParams) {
        float w = DisplayUtils.getScreenWidth();
        float x = w * 0.3f;
        int minL = (int) (DisplayUtils.getScreenWidth() * 0.112f);
        int maxL = (int) (DisplayUtils.getScreenWidth() * 0.192f);
        int mediumL = (int) (DisplayUtils.getScreenWidth() * 0.14133333f);
        if (seatParams.width < w * 0.2f) {
            applySmallLayout(minL, seatParams.width);
            verifiedNameView.setTextSize(12f);
            levelView.setTextSize(10f);
        } else if (seatParams.width > x) {
            applySmallLayout(maxL, seatParams.width);
        } else {
            applySmallLayout(mediumL, seatParams.width);
        }
    }


    /**
     * Arguments are in dp. The container gets +17 dp, the seat box +25 dp, and the avatar and
     * gender icon the exact size. For example, 50 x 50 gives a 67 dp container, a 75 dp box and a
     * 75 x 75 dp ripple. The params are set back so the views lay out again.
     */
    public void setSize(int width, int height) {
        ConstraintLayout.LayoutParams avatarParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        ConstraintLayout.LayoutParams genderIconParams = (ConstraintLayout.LayoutParams) genderIcon.getLayoutParams();
        ConstraintLayout.LayoutParams seatContainerParams = (ConstraintLayout.LayoutParams) seatContainer.getLayoutParams();
        ConstraintLayout.LayoutParams rippleViewParams = (ConstraintLayout.LayoutParams) rippleView.getLayoutParams();
        ConstraintLayout.LayoutParams seatBoxParams = (ConstraintLayout.LayoutParams) seatBoxView.getLayoutParams();

        seatContainerParams.width = DisplayUtils.dp2px(width + 17);
        seatContainerParams.height = DisplayUtils.dp2px(height + 17);

        avatarParams.width = DisplayUtils.dp2px(width);
        avatarParams.height = DisplayUtils.dp2px(height);

        genderIconParams.width = DisplayUtils.dp2px(width);
        genderIconParams.height = DisplayUtils.dp2px(height);

        // both ripple dimensions grow by half of the width
        rippleViewParams.width = DisplayUtils.dp2px(width + width * 0.5f);
        rippleViewParams.height = DisplayUtils.dp2px(height + width * 0.5f);

        seatBoxParams.width = DisplayUtils.dp2px(width + 25);
        seatBoxParams.height = DisplayUtils.dp2px(height + 25);

        avatarView.setLayoutParams(avatarParams);
        genderIcon.setLayoutParams(genderIconParams);
        seatContainer.setLayoutParams(seatContainerParams);
        rippleView.setLayoutParams(rippleViewParams);
        seatBoxView.setLayoutParams(seatBoxParams);

    }

    /**
     * An empty string changes nothing, and an unparsable one is only logged. A parsed color
     * replaces the avatar's rounding params with a circle and a 3 px border.
     */
    private void setAvatarRingColor(String avatarRingColor) {
        if (TextUtils.isEmpty(avatarRingColor)) {
            return;
        }
        try {
            int color = Color.parseColor(avatarRingColor);
            RoundingParams params = RoundingParams.fromCornersRadius(5f);
            params.setBorder(color, 3);
            params.setRoundAsCircle(true);
            avatarView.getHierarchy().setRoundingParams(params);
        } catch (IllegalArgumentException e) {
            LivingLog.logWarn("PROOM6", String.format("setAvatarRingColor colorString:%s", avatarRingColor));
        }
    }

    /**
     * Every size is in pixels and derived from width. For width 100, the ripple is 150, both frame
     * views 153 (truncated from 153.33), the avatar and gender icon 100, the container 100 plus 14
     * dp, and the control button 33 by integer division.
     */
    private void applySmallLayout(int width, int maxWidth) {
        ConstraintLayout.LayoutParams rippleViewParams = (ConstraintLayout.LayoutParams) rippleView.getLayoutParams();
        ConstraintLayout.LayoutParams avatarViewParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        ConstraintLayout.LayoutParams seatContainerParams = (ConstraintLayout.LayoutParams) seatContainer.getLayoutParams();
        ConstraintLayout.LayoutParams animParams = (ConstraintLayout.LayoutParams) animFrameView.getLayoutParams();
        ConstraintLayout.LayoutParams staticParams = (ConstraintLayout.LayoutParams) staticFrameView.getLayoutParams();
        ViewGroup.LayoutParams genderIconParams = genderIcon.getLayoutParams();
        ConstraintLayout.LayoutParams controlViewParams = (ConstraintLayout.LayoutParams) controlButton.getLayoutParams();
        rippleViewParams.width = (int) (width + width * 0.5f);
        rippleViewParams.height = (int) (width + width * 0.5f);
        animParams.width = (int) (width * 1.5333333f);
        animParams.height = (int) (width * 1.5333333f);
        staticParams.width = (int) (width * 1.5333333f);
        staticParams.height = (int) (width * 1.5333333f);
        avatarViewParams.width = width;
        avatarViewParams.height = width;
        seatContainerParams.width = width + DensityUtil.dp2px(14);
        seatContainerParams.height = width + DensityUtil.dp2px(14);
        genderIconParams.width = width;
        genderIconParams.height = width;
        controlViewParams.width = width / 3;
        controlViewParams.height = width / 3;
    }

    /**
     * Exposes the avatar view bound in initViews; it is null before that call.
     */
    public RoundedImageView getAvatarView() {
        return avatarView;
    }
}
