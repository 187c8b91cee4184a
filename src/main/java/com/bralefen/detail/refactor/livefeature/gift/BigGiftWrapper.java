/*
 * Queues incoming chat gifts and plays them one at a time as large gift animations. Each gift goes
 * to the PNG/video controller, to a listener-played effect model or render gift, or to the picture
 * view as a fallback. The atomic flag animDoing gates playback: tryPlayGift sets it, and
 * playNextGift clears it and starts the next queued gift. playNextGift is reached through a
 * WeakHandler message posted on success, on failure, on load-next callbacks or after a 90 second
 * timeout. A separate queue of full-screen particle animations on a VoteSurface is served before
 * the normal queue whenever playNextGift runs, and finishFullParticle drains it before returning
 * to the normal queue.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.tuya.TuyaDataManager;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderInfo;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderScriptBean;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.proom.effect.manager.BigGiftBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.views.VoteSurface;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * show /play big gift, including faceU, tuya.etc.
 *
 */

public class BigGiftWrapper implements WeakHandler.IHandler, BigGiftView.LoadNextBigGiftListener, PngGiftController.PngGiftListener, EffectAnimCallback, VoteSurface.playFullParticleAnimCallBack {
    public static final String TAG = "BigGiftWrapper";
    /**
     * 90 * 1000 = 90000 ms; resetTimeout arms MSG_PLAY_TIMEOUT with this delay, and when it fires
     * the handler posts MSG_SHOW_NEXT, so a playback that never reports back still lets the queue
     * advance.
     */
    private static final int PLAY_TIMEOUT_MS = 90 * 1000;

    private BigGiftView bigGiftView;
    private BigGiftWrapperListener listener;
    private AnimCaptureCallback captureCallback;
    private VoteSurface voteSurface;


    /**
     * Host that actually plays effect-model and render gifts; isPlaying is checked before each
     * effect play, and the listener handed over through setShowListener reports download, start,
     * finish and error events back into this wrapper.
     */
    public interface BigGiftWrapperListener {
        void onPlaybackChanged();

        boolean isFaceUEnabled();

        boolean isPlaying();

        void setShowListener(IGiftShowListener showListener);

        void playRenderGift(RenderGiftInfo info, EffectAnimCallback caller, AnimCaptureCallback captureCallback);

        void playEffectModel(GiftEffectModel model, EffectAnimCallback caller, AnimCaptureCallback captureCallback, int repeatCount);

        void setAudienceVisible(boolean on);

        void onGiftReadyListener(IGiftInfo giftInfo, String giftId);
        void onGiftPlayedListener(IGiftInfo giftInfo, String giftId, int playType);
        void onGiftFailedListener(IGiftInfo giftInfo, String giftId, int playType);
    }

    /**
     * True from the moment a gift starts in tryPlayGift or canPlayBigGift until playNextGift or
     * clearQueue resets it; while true, new gifts stay in the queue instead of starting.
     */
    public AtomicBoolean animDoing = new AtomicBoolean(false);
    /**
     * Handler codes: MSG_SHOW_NEXT advances the queue, MSG_PLAY_TIMEOUT is the delayed fallback
     * that turns into MSG_SHOW_NEXT.
     */
    private static final int MSG_SHOW_NEXT = 505;
    private static final int MSG_PLAY_TIMEOUT = 606;
    private long amount;
    private String title;
    private String giftId;
    private String animPic;
    private SpannableString titleSpannable;
    /**
     * The head is the next gift to play; it is polled only after tryPlayGift returns true for it,
     * so a gift that could not start stays at the head for the next attempt.
     */
    private LinkedList<ChatGift> giftQueue = new LinkedList<>();
    /**
     * The head stays in place while its animation plays and is polled by finishFullParticle once
     * the surface reports the end.
     */
    private LinkedList<ChatGift> fullScreenQueue = new LinkedList<>();
    private WeakHandler handler;
    private boolean animStarted = false;
    private PngGiftController pngGiftController;
    private int[] gradientColors = new int[] {Color.parseColor("#ff55c1"), Color.parseColor("#00b1ef")};
    private boolean suspended;
    private ProomGiftListener proomGiftListener;
    private boolean anchorSupportsFaceU;
    /**
     * Set to true by the constructor; while false, playNextGift and finishFullParticle leave the
     * normal queue untouched.
     */
    private AtomicBoolean allowPlay = new AtomicBoolean();
    /**
     * Gift now playing, set when playback starts and read by the show callbacks, the failure
     * fallback and notifyProom.
     */
    private ChatGift currentGift;


    /**
     * Registers this wrapper as the view's load-next listener and as the surface's full-screen
     * listener, so their completion callbacks drive the queues; either view may be null and is
     * then skipped.
     */
    public BigGiftWrapper(BigGiftView bigGiftView, GiftBroadcastView bgv, VoteSurface voteSurface){

        handler = new WeakHandler(this);
        this.bigGiftView = bigGiftView;
        this.voteSurface = voteSurface;
        pngGiftController = new PngGiftController(this);
        if (this.bigGiftView != null) {
            this.bigGiftView.setLoadNextListener(this);
        }
        if (this.voteSurface != null) {
            this.voteSurface.setonFullScreenAnimListener(this);
        }
        allowPlay.set(true);
    }

    /**
     * When has3DEffect is true and the android property exists, marks the gift as 3D and replaces
     * its effect with a fixed zip effect descriptor, mutating relative_info in place; in every
     * other case nothing changes.
     */
    private void applyDefault3DEffect(boolean has3DEffect, GiftRelativeInfo relative_info) {
        if (!has3DEffect) {
            return;
        }
        if (relative_info != null && relative_info.property != null && relative_info.property.property_android != null) {
            GiftPropertyAndroid android = relative_info.property.property_android;
            android.effect3DGift=1;
            GiftPropertyEffect effect = new GiftPropertyEffect();
            effect.ext = "zip";
            effect.url = "http://gift.cdn.example/pay/MTAzNzlfMy56aXA=";
            effect.ver = "bearx";
            android.effect = effect;
        }

    }

    /**
     * Filters the gift, inserts it by priority and then tries to start whatever is at the head.
     * For largev ordering, a queue [L, L, N, N] receiving a new L becomes [L, L, L, N, N], while a
     * new N always goes to the tail.
     */
    public synchronized void enqueueGift(ChatGift mChatGift) {
        if (mChatGift == null) {
            return;
        }
        // A logged-in user who has big animations turned off for this room id (mRelateId) gets the
        // gift dropped before any queueing.
        if (UserUtils.hasToken() && !UserUtils.isBigAnimEnabled(mChatGift.mRelateId)) {
            return;
        }
        if (TextUtils.isEmpty(mChatGift.fullScreenAnimUrl)) {
            boolean isSelf = false;
            // isSelf is true only when the receiver uid equals the current user's uid, so gifts
            // addressed to the current user are never dropped by the anchor faceU check below.
            if (mChatGift != null && mChatGift.mReceiver != null && mChatGift.mReceiver.getUid()!=null && mChatGift.mReceiver.getUid().equals(UserUtils.getUid())) {
                isSelf = true;
            }
            boolean isFaceUGift = false;
            GiftRelativeInfo relative_info = mChatGift.mGiftBean != null ? mChatGift.mGiftBean.relativeInfo : null;
            if (!isSelf && relative_info != null) {
                if (relative_info.property != null && relative_info.property.property_android != null) {
                    GiftPropertyAndroid android = relative_info.property.property_android;
                    isFaceUGift = android.isFaceU() || android.isInteractive() || android.isTuyaGift() || android.is3DGift();
                }
            }
            // Only gifts without a full-screen URL reach this check; a faceU, interactive, doodle
            // or 3D gift to someone else is dropped without being queued when the anchor supports
            // faceU.
            if (isFaceUGift) {
                if (anchorSupportsFaceU) {
                    HLog.write(TAG, "bigGift, anchor support faceU, roomid:" + mChatGift.roomId + ", giftId:" + mChatGift.mGiftBean.giftid);
                    return;
                }
            }
        }

        if (mChatGift.largev == 1) {
            // largev gifts go before the first queued gift that is not largev
            int timelineSize = giftQueue.size();
            // Any exception during the ordered insert falls back to putting the gift at the front
            // of the queue.
            try {
                int loop = 0;
                boolean inserted = false;
                for (; loop < timelineSize; loop++) {
                    ChatGift feed = giftQueue.get(loop);
                    if (feed != null && feed.largev != 1) {
                        giftQueue.add(loop, mChatGift);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    giftQueue.add(mChatGift);
                }
            } catch (Exception e) {
                e.printStackTrace();
                giftQueue.addFirst(mChatGift);
            }
        } else {
            giftQueue.addLast(mChatGift);
        }
        // The head is not necessarily the gift just added; if a particle animation is running or
        // tryPlayGift refuses because another gift is busy, it stays queued for playNextGift or
        // finishFullParticle, and only a successful start polls it.
        ChatGift gift = giftQueue.peek();
        boolean playingParticle = voteSurface != null && voteSurface.isPlayingFullParticle;
        if (playingParticle || !tryPlayGift(gift)) {
            return;
        }
        giftQueue.poll();
    }

    /**
     * Returns false only when another gift is busy. Otherwise it marks the wrapper busy and first
     * offers the gift to the PNG controller when a listener is set. When the controller takes it,
     * the wrapper waits for the show callbacks with the timeout armed; if not, prepareGift and
     * playLocalEffect run, and playLocalEffect returns true on every path. A gift lacking its gift
     * bean or author returns true without setting the busy flag, so the caller still removes it.
     */
    private boolean tryPlayGift(ChatGift chatBean) {
        boolean canAnim = !animDoing.get();
        if (!canAnim) {
            if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
                HLog.write(TAG, "bigGift, canAnim: " + canAnim + ", giftId:" + chatBean.mGiftBean.giftid + ", giftName:" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
            }
            return false;
        }

        if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
            animDoing.set(true);
            // Copies the property from relativeInfo when the gift bean has none, so later readers
            // of mGiftBean.property see it.
            if (chatBean.mGiftBean.property == null && chatBean.mGiftBean.relativeInfo != null && chatBean.mGiftBean.relativeInfo.property != null) {
                chatBean.mGiftBean.property = chatBean.mGiftBean.relativeInfo.property;
            }
            if (bigGiftView != null) {
                bigGiftView.clearImage();
            }

            if (listener != null) {
                // currentGift is set before the controller is called so the show callbacks that
                // follow can find it.
                currentGift = chatBean;
                GiftUtil.recordGiftEvent(currentGift);
                boolean handled = pngGiftController.handleGift(chatBean);
                if (handled) {
                    // Lets completePendingShow finish this gift by hand if the show-success
                    // callback never comes.
                    waitingForShow = true;
                    resetTimeout();
                    return true;
                }
            }
            prepareGift(chatBean);
            return playLocalEffect(chatBean);
        }else{
            HLog.write(TAG, "bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
            return true;
        }
    }

    /**
     * Entry for BigGiftBean gifts that bypass the queue: false when busy, and false when the
     * controller is not ready, which includes a null listener since ready then stays false. On
     * success it marks the wrapper busy and clears the view. A null bean or property returns true
     * without marking busy.
     */
    public boolean canPlayBigGift(BigGiftBean giftBean) {
        boolean canAnim = !animDoing.get();
        if (!canAnim) {
            if (giftBean != null && giftBean.property != null) {
                HLog.write(TAG, "bigGift, canAnim: " + canAnim);
            }
            return false;
        }

        if (giftBean != null && giftBean.property != null) {
            boolean ready = false;
            if (listener != null) {
                ready = pngGiftController.handleBigGift(giftBean);
            }
            if (!ready) {
                return false;
            }
            animDoing.set(true);
            if (bigGiftView != null) {
                bigGiftView.clearImage();
            }
            return true;
        }else{
            HLog.write(TAG, "bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
            return true;
        }
    }

    /**
     * Effects are used only when the hardware is supported, a listener exists with faceU enabled
     * and the gift is addressed to the current user. Doodle gifts are turned into a
     * TuyaRenderInfo; faceU and interactive gifts play an effect model; 3D gifts play a render
     * gift. Anything that does not start falls back to showCurrentGiftView, and the method returns
     * true on every path.
     */
    private boolean playLocalEffect(ChatGift chatBean) {
        boolean used = false;
        boolean toMe = false;
        ChatGift mChatGift = chatBean;
        String senderId = "";
        // toMe stays false when the receiver or its uid is null.
        if (mChatGift != null && mChatGift.mReceiver != null && chatBean.mReceiver.getUid() != null) {
            toMe = chatBean.mReceiver.getUid().equals(UserUtils.getUid());
        }

        LivingLog.e("dev-u", "doLocalEffect, toMe:" + toMe + ", relativeInfo:" + chatBean.mGiftBean.relativeInfo);
        GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
        if (mChatGift.mAuthorBean != null) {
            senderId = mChatGift.mAuthorBean.uid;
        }
        // giftId and title logged here were just set by prepareGift in tryPlayGift.
        HLog.write(TAG, "faceU, doLocalEffect, giftId:" + giftId + ", title:" + title + ", useFaceU:" + HardwareSupport.isHardwareSupported() + ", senderId:" + senderId);
        if (HardwareSupport.isHardwareSupported() && listener != null && listener.isFaceUEnabled()) {
            if (toMe && relativeInfo != null && relativeInfo.property != null && relativeInfo.property.property_android != null) {
                GiftPropertyAndroid android = relativeInfo.property.property_android;

                if (android.isTuyaGift()) {
                    // The point string is parsed into render points, and the portrait and
                    // landscape start and end Y bounds come from preferences.
                    String msg = relativeInfo.pointArray;
                    float displayRatio = relativeInfo.displayRatio;
                    float displayTime = relativeInfo.displayTime;
                    TuyaRenderInfo renderInfo = new TuyaRenderInfo();
                    renderInfo.renderPointList = TuyaDataManager.getInstance().parseRenderPoints(msg);
                    TuyaRenderScriptBean script = new TuyaRenderScriptBean();
                    script.displayRatio = displayRatio;
                    script.displayTime = displayTime;
                    script.displayStartY = PreferenceManager.getPdrawBegin();
                    script.displayEndY = PreferenceManager.getPdrawEnd();
                    script.displayStartLY = PreferenceManager.getLdrawBegin();
                    script.displayEndLY = PreferenceManager.getLdrawEnd();
                    if (renderInfo.renderPointList != null) {
                        script.doodles = renderInfo.renderPointList.pointList;
                    }
                    renderInfo.renderScript = script;

                    GiftEffectModel effectModel = new GiftEffectModel();
                    effectModel.tuyaRenderInfo = renderInfo;
                    HLog.write(TAG, "Tuya,doLocalEffect,pointArray:" + msg);
                    // The doodle plays only when the point string is non-empty, parsing produced
                    // at least one point and the listener is idle; otherwise used stays false and
                    // the picture view is shown instead.
                    if (!TextUtils.isEmpty(msg) && renderInfo.renderPointList != null && renderInfo.renderPointList.pointList != null && renderInfo.renderPointList.pointList.size() > 0) {
                        if (!listener.isPlaying()) {
                            listener.playEffectModel(effectModel, this, captureCallback,1);
                            resetTimeout();
                            used = true;
                        }
                        HLog.write(TAG, "Tuya,doLocalEffect,faceUtoMe:" + used + ",mIsAnimDoing:" + animDoing);
                    }
                } else if (android.isFaceU() || android.isInteractive() || android.is3DGift()) {
                    if (android.effect != null) {
                        String mFaceuRepeatNum = android.faceuRepeatNum;

                            GiftEffectModel effectModel = android.effect.toEffectModel();
                            if (android.isInteractive()) {
                                effectModel.interactiveInfo = chatBean.mGiftBean.interactive_info;
                            }
                            String url = effectModel.url;
                            LivingLog.e("dev-u", "url:" + url);

                            if (!listener.isPlaying()) {
                                HLog.write(TAG, "faceU, before doRandomFaceU, giftId:" + giftId + ", title:" + title + ", pic:" + url);
                                GiftUtil.setEventTag(url);

                                // When the preference disallows 3D gifts, the picture view is
                                // shown and the method returns at once, skipping the timeout reset
                                // below because showCurrentGiftView arms its own.
                                if (android.is3DGift()) {
                                        if (!PreferenceManager.isSupport3dGift()) {
                                            showCurrentGiftView();
                                            return true;
                                        }
                                        listener.playRenderGift(new RenderGiftInfo(chatBean), this, captureCallback);


                                } else {
                                    // Default repeat is 2; a faceuRepeatNum of "3" gives 3, an
                                    // unparsable value such as "abc" keeps 2, and an empty value
                                    // gives 1 for interactive gifts.
                                    int repeatCount = 2;

                                    if (!TextUtils.isEmpty(mFaceuRepeatNum)) {
                                        try {
                                            repeatCount = Integer.parseInt(mFaceuRepeatNum);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        if (android.isInteractive()) {
                                            repeatCount = 1;
                                        }
                                    }
                                    listener.playEffectModel(effectModel, this, captureCallback,repeatCount);
                                }
                                // The timeout is armed after either kind of play, so a missing
                                // success or failure callback still advances the queue after 90
                                // seconds.
                                resetTimeout();
                                used = true;
                            }

                    }
                }
            }
        }

        if (!used) {
            showCurrentGiftView();
        }
        return true;
    }

    /**
     * Shows the picture for animPic, giftId and amount as last set by prepareGift, notifies the
     * proom listener and arms the timeout; the view's load-next callback or the timeout then
     * advances the queue.
     */
    private void showCurrentGiftView() {
        GiftUtil.setEventTag(animPic);
        notifyProom(currentGift);
        if (bigGiftView != null) {
            bigGiftView.show(animPic, giftId, amount);
        }
        resetTimeout();
    }

    /**
     * Runs only when an author is present and dereferences mGiftBean without a check. It sets
     * title, animPic, currentGift and amount. A non-empty android pic replaces the bean's animated
     * picture unless it ends in ".zip"; for example "a.webp" replaces it while "a.zip" keeps
     * getAnimPic.
     */
    private void prepareGift(ChatGift chatBean) {
        ChatGift mChatGift = chatBean;

        if (mChatGift != null && mChatGift.mAuthorBean != null) {
            GiftRelativeInfo relativeInfo = mChatGift.mGiftBean.relativeInfo;
            buildTitle(mChatGift, relativeInfo);
            animPic = mChatGift.mGiftBean.getAnimPic();
            if (relativeInfo!=null && relativeInfo.property!=null && relativeInfo.property.property_android!=null) {
                String pic = relativeInfo.property.property_android.pic;
                if (!TextUtils.isEmpty(pic) && !pic.endsWith(".zip")) {
                    animPic = pic;
                }
            }

            currentGift = chatBean;
            GiftUtil.recordGiftEvent(currentGift);
            amount = mChatGift.mGiftBean.amount;
        }
    }

    /**
     * Sets giftId and builds title from one format string. A hide-repeat property uses sender,
     * repeat count and repeat name. A receiver other than the room anchor uses sender and
     * receiver. Otherwise a KTV, sun or default string uses sender and gift name. Names longer
     * than 8 characters are cut to 8 plus "...", so a 10-character name keeps its first 8.
     */
    private void buildTitle(ChatGift mChatGift, GiftRelativeInfo relativeInfo) {
        giftId = mChatGift.mGiftBean.giftid;
        boolean ceremony = true;
        String senderName = mChatGift.mAuthorBean.getVerifiedName();

        if (mChatGift.mGiftBean.relativeInfo == null || mChatGift.mGiftBean.relativeInfo.property == null) {
            ceremony = false;
        } else {
            ceremony = mChatGift.mGiftBean.relativeInfo.property.isHideRepeatGift();
        }
        if (senderName.length() > 8) {
            senderName = StringUtils.safeSubstring(senderName, 0, 8) + "...";
        }
        String receiverName = "";
        // receiverName is filled only when the anchor uid is known and differs from the receiver's
        // uid; it stays empty for gifts to the anchor.
        String owner_uid = ChatJsonUtils.getLiveAuchorUid(mChatGift.mRelateId);
        if (!TextUtils.isEmpty(owner_uid) && mChatGift.mReceiver != null && !TextUtils.equals(owner_uid, mChatGift.mReceiver.getUid())) {
            receiverName = mChatGift.mReceiver.getVerifiedName();
            if (!TextUtils.isEmpty(receiverName) && receiverName.length() > 8) {
                receiverName = StringUtils.safeSubstring(receiverName, 0, 8) + "...";
            }
        }
        if (ceremony) {
            GiftPropertyBean property = mChatGift.mGiftBean.relativeInfo.property;
            LivingLog.e("BigGiftWrapper", "**parseTitle**property.repeat_gift_num=" + property.repeat_gift_num + ",property.repeat_gift_name=" + property.repeat_gift_name);
            title = StringUtils.getFormattedString(R.string.et, senderName, property.repeat_gift_num, property.repeat_gift_name);
        } else {
            if (TextUtils.isEmpty(receiverName)) {
                if (relativeInfo != null && relativeInfo.isKTV()) {
                    title = StringUtils.getFormattedString(R.string.ee, senderName, mChatGift.mGiftBean.giftname);

                } else {

                    if (mChatGift.mGiftBean.isSunGift()) {
                        title = StringUtils.getFormattedString(R.string.ev, senderName, mChatGift.mGiftBean.giftname);
                    } else {
                        title = StringUtils.getFormattedString(R.string.es, senderName, mChatGift.mGiftBean.giftname);
                    }
                }
            } else {
                title = StringUtils.getFormattedString(R.string.eu, senderName, receiverName);
            }
        }
        // The spannable is rebuilt from the plain title on every call.
        titleSpannable = new SpannableString(title);
    }

    /**
     * Posts MSG_SHOW_NEXT rather than calling playNextGift directly, so the advance runs on the
     * handler thread.
     */
    @Override
    public void onEffectAnimSuccess() {
        handler.sendEmptyMessage(MSG_SHOW_NEXT);
    }

    @Override
    public void onEffectAnimFailed() {
        HLog.write(TAG, "effect anim failed, giftId:" + giftId+ ", title:" + title);

        //fall back to the picture view if play failed
        if (currentGift != null && currentGift.mGiftBean != null && currentGift.mGiftBean.isAndroidInteractive()) {
            // Interactive gifts skip the picture fallback and advance straight to the next gift.
            handler.sendEmptyMessage(MSG_SHOW_NEXT);
        } else {

            showCurrentGiftView();
        }


    }

    @Override
    public void onEffectAnimStart() {
        //effect anim started, notify proom
        notifyProom(currentGift);
    }

    /**
     * MSG_SHOW_NEXT removes the pending timeout and any duplicate show-next messages before
     * advancing, so one finish advances the queue once; MSG_PLAY_TIMEOUT re-posts MSG_SHOW_NEXT
     * instead of advancing itself.
     */
    @Override
    public void handleMessage(Message msg) {

        if (msg.what == MSG_SHOW_NEXT) {
            handler.removeMessages(MSG_PLAY_TIMEOUT);
            handler.removeMessages(MSG_SHOW_NEXT);
            playNextGift();
        } else if (msg.what == MSG_PLAY_TIMEOUT) {
            handler.sendEmptyMessage(MSG_SHOW_NEXT);
        }
    }

    /**
     * Returns at once when nothing is busy, so a second finish signal for the same gift does not
     * start two gifts. Otherwise it clears the flag and posts the finish event. It then plays the
     * full-screen head if any; when that queue is empty it starts the normal head, but only while
     * allowPlay is true.
     */
    public void playNextGift() {
        if (!animDoing.get()) {
            return;
        }
        animDoing.set(false);
        EventBusManager.getInstance().getBus().post(new BigGiftPlayFinishBean());
        // The full-screen head is not polled here; finishFullParticle removes it when its
        // animation ends.
        if (fullScreenQueue.size() > 0) {
            ChatGift giftBean = fullScreenQueue.peek();
            if (giftBean != null && !TextUtils.isEmpty(giftBean.fullScreenAnimUrl)) {
                playFullScreenAnim(giftBean);
            }
        } else {
            ChatGift gift = giftQueue.peek();
            if(gift == null) {
                return;
            }
            boolean canAnim = allowPlay.get();
            if (canAnim) {
                if (!tryPlayGift(gift)) {
                } else {
                    giftQueue.poll();
                }
            }
        }
    }

    /**
     * Removes any pending show-next before sending one, so several load-next calls in a row
     * collapse into a single advance.
     */
    @Override
    public void onLoadNext() {
        handler.removeMessages(MSG_SHOW_NEXT);
        handler.sendEmptyMessage(MSG_SHOW_NEXT);
    }

    /**
     * Runs on the view's thread through post. It polls the finished full-screen head, then starts
     * the next full-screen entry or the normal head as playNextGift does, without touching
     * animDoing. It returns without changing the queues when bigGiftView is null, as after
     * release.
     */
    @Override
    public void finishFullParticle(int type) {
        if (bigGiftView == null) {
            return;
        }
        bigGiftView.post(new Runnable() {
            @Override
            public void run() {
                fullScreenQueue.poll();
                if (fullScreenQueue.size() > 0) {
                    ChatGift giftBean = fullScreenQueue.peek();
                    if (giftBean != null && !TextUtils.isEmpty(giftBean.fullScreenAnimUrl)) {
                        playFullScreenAnim(giftBean);
                    }
                } else {
                    ChatGift gift = giftQueue.peek();
                    if (gift == null) {
                        return;
                    }
                    boolean canAnim = allowPlay.get();
                    if (canAnim) {
                        if (!tryPlayGift(gift)) {
                        } else {
                            giftQueue.poll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Removing the previous timeout first keeps a single pending timeout and restarts the full 90
     * second window.
     */
    private void resetTimeout() {
        handler.removeMessages(MSG_PLAY_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT_MS);
    }

    //播放全屏动画
    private void playFullScreenAnim(final ChatGift gift) {
        // Type 0 loads the bitmap from the gift's URL through the Fresco prefetch; type 1 decodes
        // a bundled drawable on an IO worker; any other type does nothing. A load failure or a
        // missing surface calls finishFullParticle so the full-screen queue still advances.
        if (gift.fullScreenType == 0) {
            if (TextUtils.isEmpty(gift.fullScreenAnimUrl)) {
                return;
            }
            //非empty值，采用fresco获取bitmap
            FrescoImageLoader.getInstance().prefetchWithSubscriber(gift.fullScreenAnimUrl, BaseApplication.getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    //Fresco回调过来后，播放动画
                    if (voteSurface != null) {
                        voteSurface.playFullParticleAnim(bitmap, gift.fullScreenType);
                    } else {
                        finishFullParticle(gift.fullScreenType);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    finishFullParticle(gift.fullScreenType);
                }
            });
        } else if (gift.fullScreenType == 1) {
            JobWorker.submit_IO(new JobWorker.Task<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    return decodeBitmap();
                }

                @Override
                public void onComplete(Bitmap result) {
                    showBitmap(result);
                }

                public Bitmap decodeBitmap() {
                    return BitmapFactory.decodeResource(BaseApplication.getContext().
                            getResources(), R.drawable.ts);
                }

                public void showBitmap(Bitmap bitmap) {
                    if (voteSurface != null) {
                        voteSurface.playFullParticleAnim(bitmap, gift.fullScreenType);
                    } else {
                        finishFullParticle(gift.fullScreenType);
                    }
                }
            });
        }
    }

    /**
     * Set when the PNG controller takes a gift and cleared on show success or show error.
     */
    private boolean waitingForShow;
    /**
     * Handed to the listener by setListener and receives the render pipeline's events for the gift
     * now playing.
     */
    private IGiftShowListener showListener = new IGiftShowListener() {

        @Override
        public void onDownloadFailed(IGiftInfo giftInfo) {
            GiftUtil.reportFailure(40);
            if (giftInfo == null) {
                onLoadNext();
                HLog.write(TAG, "surface gift anim download failed, bean=" + giftInfo);
                return;
            }
            RenderGiftInfo info = (RenderGiftInfo)giftInfo;
            ChatGift bean = info.getChatGift();
            if (bean == null || bean.mGiftBean == null) {
                onLoadNext();
                HLog.write(TAG, "surface gift anim download failed, bean=" + bean);
                return;
            }
            HLog.write(TAG, "surface gift anim download failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
            prepareGift(bean);
            showCurrentGiftView();
        }

        @Override
        public void onShowSuccessed() {
            waitingForShow = false;
            handler.sendEmptyMessage(MSG_SHOW_NEXT);
        }

        @Override
        public void onGiftBestTime() {
            LivingLog.e("dev-gift", "big gift onGiftBestTime");
            if (captureCallback != null) {
                captureCallback.onCapture();
            }
        }

        @Override
        public void onShowStart() {
            if (currentGift != null) {
                startGiftDisplay(currentGift);
            }
        }

        @Override
        public void onShowGiftError(IGiftInfo giftInfo) {
            waitingForShow = false;
            GiftUtil.reportFailure(41);
            if (giftInfo == null) {
                onLoadNext();
                HLog.write(TAG, "surface gift anim download failed, bean=" + giftInfo);
                return;
            }
            RenderGiftInfo info = (RenderGiftInfo)giftInfo;
            ChatGift bean = info.getChatGift();
            if (bean == null || bean.mGiftBean == null) {
                onLoadNext();
                HLog.write(TAG, "surface gift anim show failed, bean=" + bean);
                return;
            }

            HLog.write(TAG, "surface gift anim show failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
            prepareGift(bean);
            showCurrentGiftView();
            deleteEffectCache(bean.mGiftBean);
        }

        // The directory is the gift effect path joined with the effect's ver; nothing is done when
        // any link in the property chain is null or ver is empty, and the deletion runs on an IO
        // worker.
        private void deleteEffectCache(GiftBean bean) {
            if (bean == null || bean.relativeInfo == null || bean.relativeInfo.property == null || bean.relativeInfo.property.property_android == null || bean.relativeInfo.property.property_android.effect == null) {
                return;
            }
            final String ver  = bean.relativeInfo.property.property_android.effect.ver;
            if (TextUtils.isEmpty(ver)) {
                return;
            }
            JobWorker.submit_IO(new JobWorker.Task<Object>() {
                @Override
                public Object doInBackground() {
                    String baseDir = FileUtils.getGiftEffectPath();
                    String effectDir = baseDir + File.separator + ver;
                    try {
                        // Both paths are resolved canonically, and deletion goes ahead only when
                        // the effect directory lies strictly inside the gift effect directory. For
                        // example, a ver of "../x" resolves outside and is skipped, and an I/O
                        // error also skips it.
                        String basePath = new File(baseDir).getCanonicalPath();
                        String effectPath = new File(effectDir).getCanonicalPath();
                        if (!effectPath.startsWith(basePath + File.separator)) {
                            return null;
                        }
                    } catch (IOException e) {
                        return null;
                    }
                    FileUtils.deleteDirectory(effectDir);
                    return null;
                }
            });
        }
    };

    /**
     * Runs the show-success path, which posts MSG_SHOW_NEXT, only while a PNG gift is waiting;
     * clearing the flag makes a second call do nothing.
     */
    public void completePendingShow() {
        if (waitingForShow) {
            if (showListener != null) {
                showListener.onShowSuccessed();
            }
            waitingForShow = false;
        }
    }

    /**
     * Rebuilds the title and notifies the proom listener for a gift whose render has started;
     * returns without action when the gift or its bean is null.
     */
    private void startGiftDisplay(ChatGift chatBean) {
        if (chatBean == null || chatBean.mGiftBean == null) {
            return;
        }
        buildTitle(chatBean, chatBean.mGiftBean.relativeInfo);
        notifyProom(chatBean);
    }

    /**
     * Stored for the effect and render plays and passed on to the view.
     */
    public void setCaptureCallback(AnimCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
        if (bigGiftView != null) {
            bigGiftView.setCaptureCallback(captureCallback);
        }
    }

    /**
     * Registers the show listener with the new host; the PNG controller and effect paths are
     * skipped while no listener is set.
     */
    public void setListener(BigGiftWrapperListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.setShowListener(showListener);
        }
    }

    /**
     * Returns 0 when the queue reference is null.
     */
    public int getGiftQueueSize() {
        if (giftQueue != null) {
            return giftQueue.size();
        }
        return 0;
    }

    public void hideBigGiftView() {
        if (bigGiftView != null) {
            bigGiftView.setVisibility(View.INVISIBLE);
        }
    }

    public ChatGift getCurrentGift() {
        return currentGift;
    }

    /**
     * Appends the gift. For type 0 it starts the head only when the surface is idle and no big
     * gift is busy. For type 1 it starts the new gift whenever the surface is idle. Otherwise the
     * gift waits for playNextGift or finishFullParticle.
     */
    public synchronized void enqueueFullScreen(final ChatGift bean) {
        if(bean == null) {
            return;
        }
        fullScreenQueue.add(bean);

        if (fullScreenQueue.size() > 0) {
            ChatGift giftBean = fullScreenQueue.peek();
            if (voteSurface != null && !voteSurface.isPlayingFullParticle && giftBean != null && !animDoing.get() && bean.fullScreenType == 0) {
                playFullScreenAnim(giftBean);
            } else if (voteSurface != null && !voteSurface.isPlayingFullParticle && bean.fullScreenType == 1) {
                playFullScreenAnim(bean);
            }
        }
    }

    /**
     * Clears the surface's playParticle flag; nothing happens without a surface.
     */
    public void stopParticle() {
        if (voteSurface != null) {
            voteSurface.playParticle = false;
        }
    }

    public void setAnchorSupportsFaceU(boolean supportsFaceU) {
        this.anchorSupportsFaceU = supportsFaceU;
    }

    /**
     * Setting false also hides the view; queued gifts stay in place.
     */
    public synchronized  void setAllowPlay(boolean allowPlay) {
        this.allowPlay.set(allowPlay);
        if (!allowPlay && bigGiftView != null) {
            bigGiftView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the normal queue and the busy flag; the full-screen queue and pending handler
     * messages are left as they are.
     */
    public void clearQueue() {
        if (bigGiftView != null) {
            bigGiftView.clearAnimation();
        }
        if (giftQueue != null) {
            giftQueue.clear();
        }
        animDoing.set(false);
    }


    public void stopPngGift() {
        if (pngGiftController != null) {
            pngGiftController.stop();
        }
    }

    /**
     * Unregisters the show listener, releases the view and clears the controller's listener before
     * dropping every collaborator reference; the null checks elsewhere then skip view and listener
     * calls.
     */
    public void release() {
        if (listener != null) {
            listener.setShowListener(null);
        }
        if (bigGiftView != null) {
            bigGiftView.release();
        }
        if (pngGiftController != null) {
            pngGiftController.clearListener();
        }
        listener = null;
        captureCallback = null;
        bigGiftView = null;
        voteSurface = null;
        proomGiftListener = null;
    }

    /**
     * Stores the flag and tells the listener that playback state changed.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (listener != null) {
            listener.onPlaybackChanged();
        }
    }

    public void setAudienceMode(boolean audience) {
        if (listener != null) {
            listener.setAudienceVisible(audience);
        }
    }

    public void setProomGiftListener(ProomGiftListener listener) {
        proomGiftListener = listener;
    }

    /**
     * Sends the gift with a count of 1 unless customRepeat supplies a number, which is cast to
     * int; returns without action when no listener is set or the gift or its bean is null.
     */
    private void notifyProom(ChatGift chatBean) {
        if (proomGiftListener == null || chatBean == null || chatBean.mGiftBean == null) {
            return;
        }
        int number = 1;
        if (chatBean.mGiftBean.relativeInfo!=null && chatBean.mGiftBean.relativeInfo.customRepeat!=null) {
            number = (int)chatBean.mGiftBean.relativeInfo.customRepeat.number;
        }
        proomGiftListener.onGiftSent(chatBean, chatBean.mReceiver, chatBean.mGiftBean.getAnimIcon(), 2, number);
    }

    @Override
    public void onPngReady(IGiftInfo info, String key) {
        if (listener != null) {
            listener.onGiftReadyListener(info, key);
        }
    }

    @Override
    public void onGiftReady(IGiftInfo info, String key, int type) {
        if (listener != null) {
            listener.onGiftPlayedListener(info, key, type);
        }
    }

    @Override
    public void onGiftVideoReady(IGiftInfo info, String key, int type) {
        if (listener != null) {
            listener.onGiftPlayedListener(info, key, type);
        }
    }

    @Override
    public void onGiftFailed(IGiftInfo giftInfo) {
        GiftUtil.reportFailure(40);
        if (giftInfo == null) {
            onLoadNext();
            HLog.write(TAG, "surface gift anim download failed, bean=" + giftInfo);
            return;
        }
        RenderGiftInfo info = (RenderGiftInfo)giftInfo;
        ChatGift bean = info.getChatGift();
        if (bean == null || bean.mGiftBean == null) {
            onLoadNext();
            HLog.write(TAG, "surface gift anim download failed, bean=" + bean);
            return;
        }
        HLog.write(TAG, "surface gift anim download failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
        prepareGift(bean);
        showCurrentGiftView();
    }

    @Override
    public void onFinished() {
        if (listener != null) {
            listener.onPlaybackChanged();
        }
    }
}
