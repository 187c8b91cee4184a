/*
 * Creates and animates gift views for GiftSendLayout, with GiftAnimation doing the motion. A
 * single gift goes through entry (state 1), stay (state 2) and exit (state 3), then back to 0,
 * after which the listener is told so the next queued gift can start. An aggregated gift first
 * plays one shared view, then after a delay spawns one entering view per child, and each child
 * follows the single stay and exit path. Flying views go into the primary container and fade-up
 * views into the secondary one.
 */
package com.bralefen.detail.gift.send.continues;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.send.GiftAnimData;
import com.bralefen.detail.gift.send.GiftAnimListener;
import com.bralefen.detail.gift.send.GiftAnimRunnable;
import com.bralefen.detail.gift.send.GiftAnimation;
import com.bralefen.detail.gift.send.GiftMuitiRunnable;
import com.bralefen.detail.gift.send.GiftMultiData;
import com.bralefen.detail.gift.send.GiftSendLayout;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.utils.LivingLog;

public class GiftContinueLayout {


    private GiftAnimation animation;

    private ViewGroup primaryContainer;//用于播放礼物的主容器，即FrameLayout

    private ViewGroup secondaryContainer;//用于播放组合次数的容器

    public static final String TAG = GiftSendLayout.TAG;

    public interface MyListener {
        void onGiftExit(GiftAnimData data);
    }

    private MyListener listener;

    /**
     * The GiftAnimation is created here, so this must run before any start method.
     */
    public void attachPrimaryContainer(ViewGroup container) {
        this.primaryContainer = container;
        animation = new GiftAnimation();
    }

    public void attachSecondaryContainer(ViewGroup container) {
        this.secondaryContainer = container;
    }

    public void clearSecondaryViews() {
        if (secondaryContainer != null) {
            secondaryContainer.removeAllViews();
        }
    }

    /**
     * Stay-only path: nothing flies, and with a target a fade-up view is shown in the secondary
     * container and removed when done. No exit runs, so the listener is never told about this
     * gift.
     */
    public void startMultiStay(GiftMultiData data) {
        if(data.hasTarget()){
            data.targetView = createGiftView(data.targetX, data.targetY, data.width, data.height, data.buildData.width,
                    data.buildData.height, data.buildData.name, secondaryContainer);
            animation.playFadeUp(data.targetView, data.offsetY, data.config.fadeDuration, new GiftAnimListener(data) {
                @Override
                public void onAnimationFinished() {
                    if (getMultiData() != null) {
                        secondaryContainer.removeView(getMultiData().targetView);
                    }
                }
            });
        }
    }

    public void startSingleStay(GiftAnimData data) {
        if(data.hasTarget()){
            data.comboView = createGiftView(data.targetX, data.targetY, data.width, data.height, data.buildData.width,
                    data.buildData.height, data.buildData.name, secondaryContainer);
            animation.playFadeUp(data.comboView, data.offsetY, data.config.fadeDuration, new GiftAnimListener(data) {
                @Override
                public void onAnimationFinished() {
                    if (getAnimData() != null) {
                        secondaryContainer.removeView(getAnimData().comboView);
                    }
                }
            });
        }

    }

    /**
     * The shared view plays in the primary container and is removed when its animation ends; an
     * optional target fade-up runs alongside, and the children start after settleDuration.
     */
    public void startMultiEntry(GiftMultiData data) {
        data.view = createGiftView(data.startX, data.startY, data.width, data.height, data.buildData.width,
                data.buildData.height, data.buildData.name, primaryContainer);
        animation.playMultiGift(data, new GiftAnimListener(data) {
            @Override
            public void onAnimationFinished() {
                if (getMultiData() != null) {
                    primaryContainer.removeView(getMultiData().view);
                }
            }
        });
        if (data.hasTarget()) {
            data.targetView = createGiftView(data.targetX, data.targetY, data.width, data.height, data.buildData.width,
                    data.buildData.height, data.buildData.name, secondaryContainer);
            animation.playFadeUp(data.targetView, data.offsetY, data.config.fadeDuration, new GiftAnimListener(data) {
                @Override
                public void onAnimationFinished() {
                    if (getMultiData() != null) {
                        secondaryContainer.removeView(getMultiData().targetView);
                    }
                }
            });
        }
        // Created once per gift and reused. It gives each child its own view at the child's start
        // position, plays its entry, then puts it into stay.
        if (data.runnable == null) {
            data.runnable = new GiftMuitiRunnable(data) {
                @Override
                public void run() {
                    if (getMultiData() != null) {
                        for (GiftAnimData data : getMultiData().animDataList) {
                            data.state = 1;
                            data.giftView = createGiftView(data.startX, data.startY, data.width, data.height, data.buildData.width,
                                    data.buildData.height, data.buildData.name, primaryContainer);
                            animation.playGiftEnter(data, new GiftAnimListener(data) {
                                @Override
                                public void onAnimationFinished() {
                                    if (getAnimData() != null) {
                                        enterStayState(getAnimData());
                                    }
                                }
                            });
                        }
                    }
                }
            };
        }
        // A Handler made with no arguments binds to the calling thread's Looper, so this must run
        // on a thread that has one.
        if (data.handler == null) {
            data.handler = new Handler();
        }
        // Removing before posting keeps a restarted entry from spawning the children twice.
        data.handler.removeCallbacks(data.runnable);
        data.handler.postDelayed(data.runnable, data.config.settleDuration);
    }

    /**
     * The gift view must exist before playGiftCombo animates it; when that animation ends the gift
     * enters stay.
     */
    public void startSingleEntry(GiftAnimData data) {
        data.state = 1;
        data.giftView = createGiftView(data.startX, data.startY, data.width, data.height, data.buildData.width,
                data.buildData.height, data.buildData.name, primaryContainer);
        if (data.hasTarget()) {
            data.comboView = createGiftView(data.targetX, data.targetY, data.width, data.height, data.buildData.width,
                    data.buildData.height, data.buildData.name, secondaryContainer);
            animation.playFadeUp(data.comboView, data.offsetY, data.config.fadeDuration, new GiftAnimListener(data) {
                @Override
                public void onAnimationFinished() {
                    if (getAnimData() != null) {
                        secondaryContainer.removeView(getAnimData().comboView);
                    }
                }
            });
        }
        animation.playGiftCombo(data, new GiftAnimListener(data) {
            @Override
            public void onAnimationFinished() {
                if (getAnimData() != null) {
                    enterStayState(getAnimData());
                }
            }
        });
    }

    /**
     * Runs after entry and again for each repeat merged into a running gift; every call restarts
     * the exit timer.
     */
    public void enterStayState(GiftAnimData data) {
        data.state = 2;
        LivingLog.e(TAG, "enterStayState " + (data.buildData.useEndRect ? "multi" : "single"));
        // First call only: creates the exit runnable and sizes both texts from config; later calls
        // reuse them.
        if (data.runnable == null) {
            data.runnable = new GiftAnimRunnable(data) {
                @Override
                public void run() {
                    if (getAnimData() != null) {
                        exitAnim(getAnimData());
                    }
                }
            };
            TextView tvSmall = data.giftView.findViewById(R.id.jx);
            TextView tvNumber = data.giftView.findViewById(R.id.jw);
            tvSmall.setTextSize(data.config.smallSize);
            tvNumber.setTextSize(data.config.largeSize);
            data.updateMultiplyViews();
        }
        GiftMultiplyView giftMultiplyView = data.giftView.findViewById(R.id.jw);
        if (data.handler == null) {
            data.handler = new Handler();
        }
        // Cancelling then posting extends the stay: with holdDuration 3000 and a repeat 2000 ms
        // in, the exit runs 5000 ms after the first stay began.
        data.handler.removeCallbacks(data.runnable);
        data.handler.postDelayed(data.runnable, data.config.holdDuration);
        // Only a repeated gift bounces the multiply view. clearAnimation lets this view's own
        // bounce start again.
        if (data.totalCount > 1) {
            Animation bounce = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.L);
            bounce.setInterpolator(new LinearInterpolator());
            giftMultiplyView.clearAnimation();
            giftMultiplyView.startAnimation(bounce);
        }
    }


    /**
     * After the exit plays, the state returns to 0 and the view is removed before the listener
     * runs, so GiftSendLayout starts the next gift with this view already gone.
     */
    public void exitAnim(GiftAnimData data) {
        data.state = 3;
        LivingLog.e(TAG, "exitAnim " + (data.buildData.useEndRect ? "multi" : "single"));
        animation.playGiftExit(data, new GiftAnimListener(data) {
            @Override
            public void onAnimationFinished() {
                if (getAnimData() != null) {
                    getAnimData().state = 0;
                    primaryContainer.removeView(getAnimData().giftView);
                    if (listener != null) {
                        listener.onGiftExit(getAnimData());
                    }
                }
            }
        });
    }


    /**
     * Inflates with the container as parent but not attached, so the view gets that container's
     * LayoutParams type, which must be MarginLayoutParams. The margins place the view at left and
     * top, width and height size the outer view, and width2 and height2 size the image inside. The
     * image is loaded by url once the view is added.
     */
    private View createGiftView(int left, int top, int width, int height, int width2, int height2, String url, ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.eX,
                container, false);
        ViewGroup.MarginLayoutParams pm = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        pm.leftMargin = left;
        pm.topMargin = top;
        pm.width = width;
        pm.height = height;
        view.setLayoutParams(pm);
        SimpleDraweeView imageview = view.findViewById(R.id.oy);
        ViewGroup.MarginLayoutParams pmm = (ViewGroup.MarginLayoutParams) imageview.getLayoutParams();
        pmm.width = width2;
        pmm.height = height2;
        container.addView(view);
        FrescoImageLoader.getInstance().loadImage(imageview, url);
        return view;
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }
}
