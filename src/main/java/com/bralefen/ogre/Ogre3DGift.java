/*
 * Plays a full 3D gift effect on a render view and switches its animation tracks over time. play
 * downloads the gift files and builds an Ogre3DInfo from them on an IO worker; showEffect3D then
 * starts the effect and schedules a screenshot callback. The renderer reports back through
 * onNotify, since this object is its IGift3DBaseListener. One code starts a 15 fps timer that
 * selects tracks at the times in info.animates, one ends the play as finished and one ends it as
 * failed, and each outcome is posted to the EffectAnimCallback on the UI thread. The idle flag
 * lets only one effect show at a time.
 */
package com.bralefen.ogre;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.ogre.model.Ogre3DAnimate;
import com.bralefen.ogre.model.Ogre3DInfo;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Ogre3DGift implements IGift3DBaseListener {

    private final String tag = "Ogre3DGift";

    private Ogre3DInfo info;

    private IVideoRenderViewInterface renderView;

    private RenderGiftInfo giftInfo;

    private AnimCaptureCallback captureCallback;
    private EffectAnimCallback animCallback;

    /**
     * True while no effect is showing. showEffect3D ignores new effects while it is false, and
     * only the renderer's finish or error notifications and resetGift set it back to true.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);

    private BaseTimer timer;
    private long startTime;
    /**
     * Rate of the track-switch timer; the period is 1000 / 15 = 66 ms in integer division, so a
     * switch can land up to one period after its time.
     */
    private int fps = 15;

    private List<Ogre3DAnimate> animates;
    private boolean loop;
    /**
     * Loop period in milliseconds, taken from info.loopInterval in seconds; for example, 4.5
     * becomes 4500.
     */
    private float loopIntervalMs;
    private int animateCount;
    private int animateIndex;

    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
    }

    public void play(RenderGiftInfo giftInfo, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, boolean extraSEI) {
        this.giftInfo = giftInfo;
        this.animCallback = animCallback;
        this.captureCallback = captureCallback;
        // 1、download gift files
        GiftEffectModel frames = this.giftInfo.getEffectModel();
        GiftVideoManager.getInstance().loadEffect(frames, new GiftVideoManager.OnDownloadPngListener() {
            // Holds the gift info that was current when play was called; it is bound below so that
            // a result arriving after a newer play call can be recognised and dropped.
            private RenderGiftInfo requested;

            @Override
            public void onSuccess(GiftEffectModel model, final String path) {
                // This compares references: a later play call replaces giftInfo, and this stale
                // download then stops here without calling any callback.
                if (Ogre3DGift.this.giftInfo != requested) {
                    LogManagerLite.getInstance().writeError("load3D success but current giftinfo changed.  " + Ogre3DGift.this.giftInfo);
                    return;
                }
                JobWorker.submit_IO(new JobWorker.Task() {
                    @Override
                    public Object doInBackground() {
                        return buildInfo();
                    }

                    @Override
                    public void onComplete(Object result) {
                        Ogre3DInfo info = (Ogre3DInfo) result;
                        applyInfo(info);
                    }

                    public Ogre3DInfo buildInfo() {
                        // Uses the bound request rather than the giftInfo field, which a later
                        // play call may already have changed.
                        return Ogre3DInfo.create(path, extraSEI, requested);
                    }

                    public void applyInfo(Ogre3DInfo info) {
                        // A null info or empty config reports onEffectAnimFailed instead of playing.
                        if (info != null && !TextUtils.isEmpty(info.configJson)) {
                            // Stored before showing so that startAnimate, which the renderer's
                            // start notification triggers later, can read the track list and loop
                            // settings.
                            Ogre3DGift.this.info = info;
                            // show animate
                            showEffect3D(Ogre3DGift.this.info.configJson);
                            // The JSON is only needed for the show call, so the reference to it is
                            // dropped once it has been passed on.
                            Ogre3DGift.this.info.configJson = null;
                        } else {
                            if (Ogre3DGift.this.animCallback != null) {
                                Ogre3DGift.this.animCallback.onEffectAnimFailed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(GiftEffectModel model) {
                LivingLog.log("Ogre3DGift", "load3D down fail Gift= " + model);
                // A failed download is reported without checking whether giftInfo has changed
                // since the request.
                LogManager.getInstance().writeError("doanload 3D gift fail. " + model);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Ogre3DGift.this.animCallback != null) {
                            Ogre3DGift.this.animCallback.onEffectAnimFailed();
                        }
                    }
                });

            }

            // Called on the new listener before it is passed to loadEffect, so requested is set
            // before any callback can run.
            public GiftVideoManager.OnDownloadPngListener bind(RenderGiftInfo requested) {
                this.requested = requested;
                return this;
            }

        }.bind(Ogre3DGift.this.giftInfo));
    }

    private void showEffect3D(String json) {
        if (renderView != null) {
            // If an effect arrives while another is showing, it returns here with no callback and
            // no screenshot scheduled.
            if (!idle.get()) {
                return;
            }
            idle.set(false);
            renderView.showGiftEffect3D(json, Ogre3DGift.this);
        }
        // Screenshot delay in ms: 3000 when no gift info is held, otherwise the gift's own
        // screenshot time. It is scheduled even when no render view is set.
        long delay = 3000;
        if (giftInfo != null) {
            delay = giftInfo.getScreenShottime();
        }
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureCallback != null) {
                    captureCallback.onScreenShot();
                }
            }
        }, delay);
    }

    public void startAnimate() {
        // A missing or unready info leaves any running timer untouched.
        if (info == null || !info.isReady()) {
            return;
        }
        loop = info.hasLoop;
        animates = info.animates;
        loopIntervalMs = info.loopInterval * 1000f;
        // A null list creates no timer at all, so no track is ever selected.
        if (animates == null) {
            animateCount = 0;
            return;
        }
        animateCount = animates.size();
        animateIndex = 0;
        startTime = System.currentTimeMillis();
        // Any previous timer is released first, so only one track sequence runs at a time.
        resetTimer();
        timer.schedule(new BaseTimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long interval = now - startTime;
                // When the loop period has passed, the index and start time reset and interval
                // drops to about 0, so an animate at time 0 is selected on this same tick; for
                // example, loopInterval 6 restarts the list every 6000 ms.
                if (loop && (interval >= loopIntervalMs)) {
                    animateIndex = 0;
                    startTime = System.currentTimeMillis();
                    now = System.currentTimeMillis();
                    interval = now - startTime;
                }
                if (animateIndex < animateCount) {
                    // 1、判断是否到切换动画的时间点
                    // 2、如果到了那么，切换到下一个动画效果
                    if (animates == null || animateIndex > animates.size() - 1 || animates.get(animateIndex) == null) {
                        return;
                    }
                    // Animate times are in seconds from the start. With times 0, 2 and 5, tracks
                    // are selected on the first tick, after 2000 ms and after 5000 ms, and at most
                    // one track is selected per tick.
                    if (interval >= animates.get(animateIndex).time * 1000f) {
                        Ogre3DGift.this.selectTrack(animates.get(animateIndex).track);
                        animateIndex++;
                    }
                }


            }
        }, 0, (1000 / fps));
    }

    private void selectTrack(int track) {
        if (renderView != null) {
            renderView.selectGiftEffect3DTrack(2, track);
        }
    }

    /**
     * Used on finish, error and reset; it releases the track timer and stops the renderer but
     * leaves idle to its callers.
     */
    private void stopEffect() {
        if (timer != null) {
            timer.release();
        }
        if (renderView != null) {
            renderView.stopGiftEffect3D();
        }
    }

    private void resetTimer() {
        if (timer != null) {
            timer.release();
        }
        timer = new BaseTimer();
    }

    /**
     * Stops rendering only: the track timer keeps running, and idle stays false until a finish or
     * error notification arrives or resetGift runs.
     */
    public void stopGift() {
        if (renderView != null) {
            renderView.stopGiftEffect3D();
        }
    }

    /**
     * After stopping, it clears the callbacks so that later notifications and pending downloads
     * reach no caller; idle is left as it is.
     */
    public void release() {
        if (renderView != null) {
            renderView.stopGiftEffect3D();
        }
        renderView = null;
        captureCallback = null;
        animCallback = null;
        if (timer != null) {
            timer.release();
            timer = null;
        }
    }

    @Override
    public int onNotify(int what, int arg, String message) {
        // 0x4093 is handled as the start of playback: the track timer starts on the notifying
        // thread, and onEffectAnimStart is posted to the UI thread.
        if (what == 0x4093) {
            // 开始循环
            startAnimate();
            //receive begin message
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (animCallback != null) {
                        animCallback.onEffectAnimStart();
                    }
                }
            });


        } else if (what == 0x4094) {

            // 0x4094 and 0x1000 run the same cleanup on the UI thread and differ only in reporting
            // success or failure.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //finish play; waiting to show next one.
                    idle.set(true);
                    stopEffect();
                    if (animCallback != null) {
                        animCallback.onEffectAnimSuccess();
                    }
                }
            });

        } else if (what == 0x1000) {
            // play error
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //finish play; waiting to show next one.
                    idle.set(true);
                    stopEffect();
                    if (animCallback != null) {
                        animCallback.onEffectAnimFailed();
                    }
                }
            });
        }
        // Every notification, handled or not, returns 0.
        return 0;
    }

    /**
     * Does nothing when idle. Otherwise it ends the current effect and reports onEffectAnimSuccess as if it
     * had finished.
     */
    public void resetGift() {
        if (!idle.get()) {
            idle.set(true);
            stopEffect();
            if (animCallback != null) {
                animCallback.onEffectAnimSuccess();
            }
        }
    }

    @Override
    public String onRequireMessage(int i, String s) {
        // No message is supplied when the renderer asks for one.
        return null;
    }
}
