/*
 * Queues gift-send animations by key and plays them on an overlay FrameLayout, one entrance at a
 * time. enqueue filters each item and files it under its key. playNext then does one of two things
 * depending on the static playState: it starts an entrance, or it forwards the head item of the
 * running combo to the matching ProomMicAnimView children. An entrance is either effect PAG views,
 * a scaling icon, or a slide of the shared giftImage. Entrances end in moveMicView, which sets
 * playState to 2 and starts each view's PAG. ProomMicAnimView.dismiss resets playState to 0 before
 * calling onHitFinished, which removes that key's queue and starts the next one. canPlay and
 * playState are static, so every instance and the mic views share them.
 */
package com.bralefen.detail.gift.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.send.GiftAnimBuildData;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayFinishBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.rx.RxUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProomGiftAnimation {
    public static boolean canPlay = true;
    /**
     * Also written by ProomMicAnimView.dismiss, and reset to 0 by the constructor and by release.
     */
    public static int playState = 0;//0:未开始播放，1:开始播放入场动画，2:播放连送动画
    public static String TAG = ProomGiftAnimation.class.getSimpleName();
    private OnAnimListener listener;
    private FrameLayout container;
    private SimpleDraweeView giftImage;
    /**
     * One FIFO queue per gift key; LinkedHashMap keeps insertion order, so playNext serves the
     * earliest-added key first.
     */
    private Map<String, Queue<GiftAnimBuildData>> pendingQueues = new LinkedHashMap();
    //记录当前正在播放的连送动画的key
    private String currentGiftId = "";
    //隐藏入场的礼物图标
    private WeakHandler hideHandler = new WeakHandler(new WeakHandler.IHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message hides the shared entrance icon; playSlideAnim sends one 1500 ms after
            // the slide starts.
            if (giftImage != null) {
                giftImage.setVisibility(View.INVISIBLE);
            }
        }
    }, Looper.getMainLooper());

    /**
     * hasPendingFor is not a pure query. When the key still has queued data, it calls playNext,
     * which in state 2 pushes the head item into the matching view through enqueueHit, and then
     * returns true so the view keeps its combo going.
     */
    private ProomMicAnimView.OnMicAnimListener micListener = new ProomMicAnimView.OnMicAnimListener() {
        @Override
        public boolean hasPendingFor(String repeatId) {
            Queue<GiftAnimBuildData> dataQueue = pendingQueues.get(repeatId);
            if (dataQueue != null && dataQueue.size() > 0) {
                playNext();
                return true;
            }
            return false;
        }

        @Override
        public void onHitFinished(String repeatId) {
            // Drops the finished key's queue together with any items left in it. dismiss has
            // already set playState to 0, so playNext can start the next key as a fresh entrance.
            pendingQueues.remove(repeatId);
            playNext();
        }
    };


    /**
     * Registers for BigGiftPlayFinishBean events so playback can resume; release is where it
     * unregisters.
     */
    public ProomGiftAnimation(FrameLayout container, SimpleDraweeView giftImage, OnAnimListener listener) {
        playState = 0;
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        this.container = container;
        this.giftImage = giftImage;
        this.listener = listener;
    }

    public interface OnAnimListener {
        void onGiftPlay(ChatGift gift);
    }

    /**
     * Items without start rects are dropped. A rect counts as a usable seat only if both left and
     * top are non-zero. When no rect is usable, only effect gifts are kept, and playEffect then
     * creates no view for them. Example: rects (0,120) and (0,0) give needDrop true, so a
     * non-effect gift is discarded. During an entrance (state 1) the item just waits in its queue.
     */
    public void enqueue(GiftAnimBuildData data) {
        if (data.startRects == null || data.startRects.size() == 0) {
            return;
        }
        boolean needDrop = true;
        for (Rect r : data.startRects) {
            if (r.left != 0 && r.top != 0) {
                needDrop = false;
                break;
            }
        }
        if (needDrop && !data.chatGift.mGiftBean.relativeInfo.isSupportEffectGift()) {
            return;
        }
        Queue<GiftAnimBuildData> dataQueue = pendingQueues.get(data.key);
        if (dataQueue == null) {
            dataQueue = new ArrayDeque<>();
            pendingQueues.put(data.key, dataQueue);
        }
        dataQueue.add(data);

        if (playState == 1) {//正在播放
            return;
        }
        playNext();
    }

    /**
     * Takes the first key whose queue is non-null. An empty queue is removed and the method
     * recurses until a non-empty queue is found or the map is empty. With an empty map the loop
     * never runs and key stays "", so nothing is removed.
     */
    private synchronized void playNext() {
        Queue<GiftAnimBuildData> pendingQueue = null;
        String key = "";
        for (Map.Entry<String, Queue<GiftAnimBuildData>> entry : pendingQueues.entrySet()) {
            pendingQueue = entry.getValue();
            key = entry.getKey();
            if (pendingQueue != null) {
                break;
            }
        }
        if (pendingQueue == null) {
            pendingQueues.remove(key);
            if (pendingQueues.size() > 0) {
                playNext();
            }
            return;
        }
        if (pendingQueue.peek() == null) {
            pendingQueues.remove(key);
            if (pendingQueues.size() > 0) {
                playNext();
            }
            return;
        }

        // In state 2 the queue found above is ignored and only currentGiftId's queue is served.
        // Its head item goes to every child ProomMicAnimView whose repeatId matches. It is polled
        // once only if at least one view took it, so the item stays queued while no matching view
        // exists. Other keys wait until the combo finishes.
        if (playState == 2) {//当前正在播放连送的一个动画，但是有新的队列进来了
            Queue<GiftAnimBuildData> queue = pendingQueues.get(currentGiftId);
            if (queue != null && queue.peek() != null) {
                AtomicBoolean isHit = new AtomicBoolean();
                GiftAnimBuildData data = queue.peek();
                for (int i = 0; i < container.getChildCount(); i++) {
                    if (container.getChildAt(i) instanceof ProomMicAnimView) {
                        ProomMicAnimView view = (ProomMicAnimView) container.getChildAt(i);
                        if (TextUtils.equals(data.key, view.getRepeatId())) {
                            isHit.set(true);
                            view.enqueueHit(data);
                        } else {
                            //该View不是当前连送礼物的View，打个警告输出一下
                            LivingLog.logWarn(TAG, "noHitData--" + pendingQueues.keySet().size() + "--repeatId-->" + data.key);
                        }
                    }
                }
                if (isHit.get()) {
                    queue.poll();
                }
            }
            return;
        }


        // playState becomes 1 before dispatch, so enqueue calls made during the entrance only
        // queue. Effect gifts also notify the listener.
        if (playState == 0 && canPlay) {//未播放
            GiftAnimBuildData data = pendingQueue.poll();
            playState = 1;
            if (data.chatGift.mGiftBean.relativeInfo.isSupportEffectGift()) {
                if (listener != null) {
                    listener.onGiftPlay(data.chatGift);
                }
                playEffect(data);
            } else if (data.loop) {
                playScaleAnim(data);
            } else {
                playSlideAnim(giftImage, data);
            }
        }
    }

    /**
     * Creates one ProomMicAnimView per usable rect, placed at that rect with the status bar height
     * taken off its top, and starts its PAG at once with no entrance motion. If no rect is usable,
     * playState returns to 0 and the next item starts on a later enqueue, event or listener
     * callback.
     */
    private void playEffect(GiftAnimBuildData data) {
        AtomicBoolean hasView = new AtomicBoolean();
        for (int i = 0; i < data.startRects.size(); i++) {
            Rect rect = data.startRects.get(i);
            if (rect.left != 0 && rect.top != 0) {
                ProomMicAnimView micView = new ProomMicAnimView(container.getContext());
                micView.bindData(data, micListener);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = rect.left;
                params.topMargin = rect.top - DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
                micView.setLayoutParams(params);
                container.addView(micView);
                playState = 2;
                currentGiftId = data.key;
                hasView.set(true);
                micView.playRepeatPag(data);
            }
        }
        if (!hasView.get()) {
            playState = 0;
        }
    }

    //播放缩放动画
    private void playScaleAnim(GiftAnimBuildData data) {
        // A new 60 dp icon is added at data.startRect, unlike playSlideAnim, which reuses
        // giftImage. It grows from 0 to full size over 1000 ms, then runs the 1000 ms exit
        // animation, at whose end the icon is removed.
        SimpleDraweeView view = new SimpleDraweeView(container.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtils.dip2px(60), DisplayUtils.dip2px(60));
        params.leftMargin = data.startRect.left;
        params.topMargin = data.startRect.top - DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
        view.setLayoutParams(params);
        container.addView(view);
        FrescoImageLoader.getInstance().loadImage(view, data.name);

        Animation anim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.s);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                showMicViews(rect, data);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so the view leaves the container after this animation callback has
                // returned.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        AnimatorSet firstSet = new AnimatorSet();
        firstSet.play(scaleXAnim).with(scaleYAnim);
        firstSet.setDuration(1000);
        firstSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.startAnimation(anim);
            }
        });
        firstSet.start();
    }

    /**
     * Reuses the shared giftImage: it slides up 400 px while fading in over 500 ms, pauses 300 ms,
     * then runs the 1000 ms exit animation. The exit's start spawns the mic views and its end
     * hides the icon, so the exit runs from 800 ms to 1800 ms.
     */
    private void playSlideAnim(SimpleDraweeView view, GiftAnimBuildData data) {
        view.setVisibility(View.VISIBLE);
        FrescoImageLoader.getInstance().loadImage(view, data.name);

        Animation anim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.s);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                showMicViews(rect, data);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(view, "translationY", 400f, 0f);
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet firstSet = new AnimatorSet();
        firstSet.play(slideUpAnim).with(fadeInAnim);
        firstSet.setDuration(500);
        firstSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RxUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.startAnimation(anim);
                    }
                }, 300, TimeUnit.MILLISECONDS);
            }
        });
        firstSet.start();
        // This hide fires at 1500 ms, inside the exit animation window.
        if (hideHandler != null) {
            hideHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    //入场动画完成后，显示麦位上和普通动画
    private void showMicViews(Rect startRect, GiftAnimBuildData data) {
        if (data.startRects == null) {//没有麦位动效列表，只有一个
            data.startRects = new ArrayList<>();
            data.startRects.add(data.endRect);
        }
        // Every mic view starts at the icon's on-screen position (status bar height subtracted,
        // since margins are inside the container) and travels to its own target rect. A view whose
        // target has a zero left or top stays at the start and gets no moveMicView, so its PAG is
        // not started here.
        int left = startRect.left;
        int top = startRect.top - DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
        for (int i = 0; i < data.startRects.size(); i++) {
            ProomMicAnimView micView = new ProomMicAnimView(container.getContext());
            micView.bindData(data, micListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;
            params.topMargin = top;
            micView.setLayoutParams(params);
            container.addView(micView);
            Rect rect = data.startRects.get(i);
            if (rect.left != 0 && rect.top != 0) {
                moveMicView(micView, data, startRect, rect);
            }
        }
    }

    /**
     * Translations are target minus start, so both rects must use the same coordinate space.
     * Example: start (100, 500) and end (300, 200) give translationX 200 and translationY -300
     * over 800 ms. playState becomes 2 only when the move ends, so items enqueued during the
     * flight stay queued under state 1.
     */
    public void moveMicView(ProomMicAnimView micView, GiftAnimBuildData data, Rect startRect, Rect endRect) {
        ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(micView, "translationY", endRect.top - startRect.top);
        ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(micView, "translationX", endRect.left - startRect.left);
        AnimatorSet firstSet = new AnimatorSet();
        firstSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playState = 2;
                currentGiftId = data.key;
                micView.playRepeatPag(data);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        firstSet.play(moveXAnim).with(moveYAnim);
        firstSet.setDuration(800);
        firstSet.start();
    }

    /**
     * Delivered on the main thread; reopens the gate and retries, which starts the next entrance
     * if playState is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BigGiftPlayFinishBean bean) {
        canPlay = true;
        playNext();
    }

    /**
     * Also removes every child of the container, including mic views still animating, and resets
     * the static flags that later instances read.
     */
    public void release() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        pendingQueues.clear();
        playState = 0;
        canPlay = true;
        container.removeAllViews();
    }

}
