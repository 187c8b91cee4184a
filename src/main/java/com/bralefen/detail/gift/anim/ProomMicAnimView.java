/*
 * Shows one gift's seat effect in stages: an optional PAG clip, then the gift icon with base and
 * combo multipliers, then further combo hits until none remain. Hits arrive through enqueueHit
 * into the view's own queue. The view also asks its OnMicAnimListener through hasPendingFor; in
 * ProomGiftAnimation this pushes the next item into the view as a side effect. A main-looper
 * WeakHandler drives timing: message 3 swaps the icon during PAG playback, and DEFAULT_WHAT,
 * re-armed on each hit, runs dismissIfIdle. dismiss floats the view out, resets
 * ProomGiftAnimation.playState, reports onHitFinished and removes the view from its parent.
 */
package com.bralefen.detail.gift.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftRepeatPag;
import com.bralefen.bean.comment.GiftRepeatStyleInfo;
import com.bralefen.detail.gift.send.GiftAnimBuildData;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.level.AppResLocalMgr;

import io.reactivex.disposables.Disposable;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class ProomMicAnimView extends FrameLayout implements WeakHandler.IHandler {
    public static final int DEFAULT_WHAT = 1;
    /**
     * False until the delayed check in showGiftHit decides to continue; before that, enqueueHit
     * only queues.
     */
    boolean canPlayNext; //是否可以播放下一个礼物动画
    private RelativeLayout contentLayout;
    private SimpleDraweeView giftImage;
    private GiftMultiplyView baseCountView;
    private GiftMultiplyView comboCountView;
    private Animation comboAnim;
    private WeakHandler handler;
    private PAGView pagView;
    private GiftAnimBuildData buildData;
    private String repeatId = "";
    /**
     * Hits forwarded by ProomGiftAnimation, consumed one at a time by showNextHit.
     */
    private Queue<GiftAnimBuildData> pendingQueue = new ArrayDeque<>();
    /**
     * Set after the first shrink; after that, playNumberScale runs again only for gifts that
     * support repeat sending.
     */
    private AtomicBoolean hasPlayedOnce = new AtomicBoolean();
    /**
     * The pending 1200 ms check from showGiftHit; each call disposes the previous one, so checks
     * do not stack.
     */
    private Disposable delayDisposable;
    private OnMicAnimListener animListener;
    /**
     * URL stored when the PAG starts and loaded into giftImage by message 3.
     */
    private String pendingImageUrl;

    public ProomMicAnimView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ProomMicAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProomMicAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.lt, this);
        handler = new WeakHandler(this, Looper.getMainLooper());
        contentLayout = findViewById(R.id.HM);
        pagView = findViewById(R.id.HN);
        giftImage = findViewById(R.id.HK);
        baseCountView = findViewById(R.id.HJ);
        comboCountView = findViewById(R.id.HL);
        comboAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.L);
        comboAnim.setInterpolator(new LinearInterpolator());
        // At the end of each combo hit the listener is asked first. Any item still queued in
        // ProomGiftAnimation is then pushed into pendingQueue before showNextHit polls it.
        comboAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animListener != null) {
                    animListener.hasPendingFor(repeatId);
                }
                showNextHit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * repeatId becomes data.key; showNextHit later shows only hits with this same key.
     */
    public void bindData(GiftAnimBuildData data, OnMicAnimListener anim) {
        buildData = data;
        animListener = anim;
        if (buildData != null) {
            baseCountView.showMultiplier(buildData.stage);
            repeatId = buildData.key;
        }
        FrescoImageLoader.getInstance().loadImage(giftImage, data.name);
    }

    public void dismiss() {
        // Floats the view up 50 dp while fading it out over 500 ms.
        ValueAnimator anima1 = ObjectAnimator.ofFloat(getY(), getY() - DensityUtil.dip2px(50f));
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        AnimatorSet set1 = new AnimatorSet();
        anima1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setY(value);
            }
        });
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reset before onHitFinished, so the playNext it triggers can start a new entrance
                // instead of forwarding hits.
                ProomGiftAnimation.playState = 0;
                //动画播放完成后，还原
                if (comboCountView != null) {
                    comboCountView.setVisibility(GONE);
                }
                if (animListener != null) {
                    animListener.onHitFinished(repeatId);
                }
                if (ProomMicAnimView.this != null && ProomMicAnimView.this.getParent() != null) {
                    ((ViewGroup) ProomMicAnimView.this.getParent()).removeView(ProomMicAnimView.this);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Cancels the idle timer so dismissIfIdle cannot run again during the exit.
                handler.removeMessages(DEFAULT_WHAT);
            }
        });
        set1.setDuration(500);
        set1.play(anima1).with(anim2);
        set1.start();
    }

    //播放PAG连送礼物动画
    public void playRepeatPag(final GiftAnimBuildData data) {
        // Uses the first repeatPag entry whose ext is "pag" and looks up its local file by md5.
        // With no property, no such entry or no local file, it goes straight to showGiftHit.
        // Otherwise the icon phase starts when the PAG ends or is cancelled.
        GiftPropertyAndroid property = data.chatGift.mGiftBean.relativeInfo.property.property_android;
        if (property != null && property.repeatPag != null && property.repeatPag.size() > 0) {
            GiftRepeatPag localPag = null;
            for (GiftRepeatPag pag : property.repeatPag) {
                if (TextUtils.equals(pag.ext, "pag")) {
                    localPag = pag;
                    break;
                }
            }
            if (localPag == null) {
                showGiftHit(data);
                return;
            }
            String pagFile = AppResLocalMgr.getInstance().filePath(AppResLocalMgr.Path.DEST_LOCAL_GIFT_SEND_PAG_FILE, localPag.md5);
            if (!TextUtils.isEmpty(pagFile)) {
                PAGFile pagLocalFile = PAGFile.Load(pagFile);
                pagView.setVisibility(VISIBLE);
                pagView.setFile(pagLocalFile);
                pagView.addListener(new PAGView.PAGViewListener() {
                    @Override
                    public void onAnimationStart(PAGView pagView) {
                        // 100 ms into the clip, message 3 hides the icon layout and loads
                        // data.path into giftImage. The icon shown after the clip therefore comes
                        // from data.path rather than data.name.
                        pendingImageUrl = data.path;
                        handler.sendEmptyMessageDelayed(3, 100);
                    }

                    @Override
                    public void onAnimationEnd(PAGView pagView) {
                        showGiftHit(data);
                    }

                    @Override
                    public void onAnimationCancel(PAGView pagView) {
                        showGiftHit(data);
                    }

                    @Override
                    public void onAnimationRepeat(PAGView pagView) {

                    }
                });
                pagView.play();
            } else {
                showGiftHit(data);
            }
        } else {
            showGiftHit(data);
        }
    }

    private void disposeQuietly(Disposable replaceDisposable) {
        if (replaceDisposable != null && !replaceDisposable.isDisposed()) {
            replaceDisposable.dispose();
        }
    }

    /**
     * Shows the icon layout and runs the first shrink for multi-stage gifts, then decides after
     * 1200 ms. With nothing queued here or in ProomGiftAnimation, it arms DEFAULT_WHAT for 1800
     * ms, so an idle view starts dismissing 3000 ms after the icon appears. Otherwise it enables
     * direct hits and shows the next one.
     */
    private void showGiftHit(GiftAnimBuildData data) {
        pagView.setVisibility(INVISIBLE);
        contentLayout.setVisibility(VISIBLE);
        if (data.stage > 1) {
            playNumberScale(data);//动画播放完成后，开始连击动画
        }
        disposeQuietly(delayDisposable);
        delayDisposable = RxUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener call can itself add to pendingQueue through enqueueHit; while
                // canPlayNext is still false, that item waits for the showNextHit below.
                if (pendingQueue.size() <= 0 && !animListener.hasPendingFor(buildData.key)) {
                    handler.sendEmptyMessageDelayed(DEFAULT_WHAT, 1800);
                } else {
                    playNumberScale(data);//动画播放完成后，开始连击动画
                    canPlayNext = true;
                    showNextHit();
                }
            }
        }, 1200, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows the hit at once only after showGiftHit has enabled canPlayNext.
     */
    public void enqueueHit(GiftAnimBuildData data) {
        pendingQueue.add(data);
        if (canPlayNext) {
            showNextHit();
        }
    }

    //缩小礼物图标并移动连击数字
    private void playNumberScale(GiftAnimBuildData data) {
        // Shrinks the icon to two thirds and shifts the icon and both counters by the same offset
        // on both axes over 300 ms. The offset is dip2px(-10) + dip2px(2); at density 3 that is
        // -30 + 6 = -24 px. Targets are absolute, so repeated runs do not move the views further.
        if (hasPlayedOnce.get() && !data.chatGift.mGiftBean.isSupportRepeatSendGift()) {
            return;
        }
        ObjectAnimator scale1 = ObjectAnimator.ofFloat(giftImage, "scaleX", 0.6666667f);
        ObjectAnimator scale2 = ObjectAnimator.ofFloat(giftImage, "scaleY", 0.6666667f);
        int transYEnd = DisplayUtils.dip2px(-10) + DisplayUtils.dip2px(2);
        ObjectAnimator trans1 = ObjectAnimator.ofFloat(giftImage, "translationY", transYEnd);
        ObjectAnimator trans2 = ObjectAnimator.ofFloat(giftImage, "translationX", transYEnd);
        ObjectAnimator trans3 = ObjectAnimator.ofFloat(comboCountView, "translationY", transYEnd);
        ObjectAnimator trans4 = ObjectAnimator.ofFloat(comboCountView, "translationX", transYEnd);
        ObjectAnimator trans5 = ObjectAnimator.ofFloat(baseCountView, "translationY", transYEnd);
        ObjectAnimator trans6 = ObjectAnimator.ofFloat(baseCountView, "translationX", transYEnd);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hasPlayedOnce.set(true);
                if (data.stage > 1 && data.step == 1) {//完成了第一次连送-->隐藏基础连招
                    applyRepeatStyle(data);
                    baseCountView.setVisibility(INVISIBLE);
                    baseCountView.showMultiplier(buildData.stage);
                    comboCountView.setVisibility(VISIBLE);
                    comboCountView.showMultiplier(data.stage);
                }
            }
        });
        set.setDuration(300);
        set.play(scale1).with(scale2).with(trans2).with(trans1).with(trans3).with(trans4).with(trans5).with(trans6);
        set.start();
    }

    //开始播放下一个礼物连击
    private synchronized void showNextHit() {
        // Polls one hit and discards it if its key differs from repeatId. The base counter is
        // hidden when its current text, read before the update, is "1". Every call re-arms
        // DEFAULT_WHAT for 3000 ms, even with nothing to show, so each hit pushes the idle
        // dismissal back.
        GiftAnimBuildData data = pendingQueue.poll();
        if (data != null && TextUtils.equals(repeatId, data.key)) {
            applyRepeatStyle(data);
            baseCountView.setVisibility(TextUtils.equals("1", baseCountView.getText().toString()) ? GONE : VISIBLE);
            baseCountView.showMultiplier(buildData.stage);
            comboCountView.showMultiplier(data.step);
            comboCountView.setVisibility(VISIBLE);
            comboCountView.startAnimation(comboAnim);
        } else {
            LivingLog.logWarn(ProomGiftAnimation.TAG, "startHitAnim--为nulll---->" + pendingQueue.size());
        }
        handler.removeMessages(DEFAULT_WHAT);
        handler.sendEmptyMessageDelayed(DEFAULT_WHAT, 3 * 1000);
    }

    //连招数量和pag文件数量数字颜色和边框颜色
    private void applyRepeatStyle(GiftAnimBuildData data) {
        // Picks the last style whose start_number is at most data.step and stops at the first
        // larger one, so the list must be in ascending start_number order. Example: starts 1, 10
        // and 50 with step 12 select the 10 entry. With no match, the defaults of 9 sp, stroke 1
        // and the literal color apply; a null list changes nothing. Font size is applied only to
        // the combo counter.
        List<GiftRepeatStyleInfo> list = data.chatGift.mGiftBean.relativeInfo.repeat_style;
        if (list != null) {
            float fontSize = 9;
            float strokeWidth = 1;
            int color = Color.parseColor("#300F08");
            List<String> textColor = null;
            for (int i = 0; i < list.size(); i++) {
                GiftRepeatStyleInfo info = list.get(i);
                if (data.step >= info.start_number) {
                    fontSize = info.font_size;
                    strokeWidth = info.border_width;
                    color = Color.parseColor(info.border_color);
                    textColor = info.color;
                } else {
                    break;
                }
            }
            baseCountView.setStroke(strokeWidth, color);
            comboCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            comboCountView.setStroke(strokeWidth, color);
            if (textColor != null) {
                if (textColor.size() == 1) {
                    comboCountView.setTextColor(Color.parseColor(textColor.get(0)));
                    baseCountView.setTextColor(Color.parseColor(textColor.get(0)));
                } else {
                    comboCountView.setColor(textColor);
                    baseCountView.setColor(textColor);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 3 comes from playRepeatPag; any other what, here only DEFAULT_WHAT, runs the
        // idle check.
        if (msg.what == 3) {
            contentLayout.setVisibility(INVISIBLE);
            if (!TextUtils.isEmpty(pendingImageUrl)) {
                FrescoImageLoader.getInstance().loadImage(giftImage, pendingImageUrl);
            }
        } else {
            dismissIfIdle();
        }
    }

    public void dismissIfIdle() {
        // Dismisses only when neither this view nor ProomGiftAnimation has anything for this key;
        // a null listener counts as nothing pending. Otherwise the next hit is shown, which
        // re-arms the timer.
        if (pendingQueue.size() <= 0 && (animListener == null || !animListener.hasPendingFor(buildData.key))) {
            dismiss();
        } else {
            showNextHit();
        }
    }

    public String getRepeatId() {
        return repeatId;
    }

    /**
     * hasPendingFor may do work beyond answering; the ProomGiftAnimation implementation triggers
     * playNext. onHitFinished is called after the fade-out ends, just before the view is removed.
     */
    interface OnMicAnimListener {
        boolean hasPendingFor(String repeatId);

        void onHitFinished(String repeatId);
    }
}
