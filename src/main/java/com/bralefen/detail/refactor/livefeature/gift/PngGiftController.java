/*
 * Prepares a gift's effect resource through GiftVideoManager and reports the outcome to a listener
 * on the main thread. handleGift wraps a chat gift in a RenderGiftInfo, stores it as currentGift
 * and starts the mp4, overlay or png loader. handleBigGift reuses currentGift if it is mp4,
 * otherwise it loads the big gift's own model. The per-gift loaders deliver success only if
 * currentGift is still the same object when the download finishes, so stop() or a newer handleGift
 * discards late results. Failures and the model loaders report without that check, and
 * clearListener silences every callback, including ones already posted.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import com.engine.logfile.HLog;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.proom.effect.manager.BigGiftBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IGiftInfo;

/**
 * define: 加载png/mp4礼物特效资源并回调
 */
public class PngGiftController {

    private final String TAG = "PngGiftController";

    private PngGiftListener listener;
    /**
     * The gift whose download result is still wanted; each per-gift success callback compares
     * against it by identity.
     */
    private RenderGiftInfo currentGift;

    public PngGiftController(PngGiftListener pngGiftListener) {
        this.listener = pngGiftListener;
    }

    /**
     * The order of checks decides gifts that match more than one kind: mp4 wins over overlay, and
     * overlay over png. False means no loader was started, so no callback follows.
     */
    public boolean handleGift(ChatGift gift) {
        currentGift = new RenderGiftInfo(gift);
        if (currentGift.isMp4Gift()) {
            // 礼物Mp4礼物
            loadMp4(currentGift);
            return true;
        } else if (currentGift.isOverlayGift()) {
            // 礼物特效+遮罩
            loadPngOverlay(currentGift);
            return true;
        } else if (currentGift.isPngGift()) {
            loadPng(currentGift);
            return true;
        }
        // not support
        return false;
    }

    /**
     * currentGift comes from the previous handleGift call, so an mp4 chat gift is loaded again
     * here whatever bigGift is; bigGift must be non-null whenever that first branch is not taken.
     */
    public boolean handleBigGift(BigGiftBean bigGift) {
        if (currentGift != null && currentGift.isMp4Gift()) {
            // 礼物Mp4礼物
            loadMp4(currentGift);
            return true;
        } else if (bigGift.isWebmGift()) {
            // webm礼物
            loadMp4Model(bigGift.getGiftModel());
            return true;
        }else if (bigGift.isPngGift()) {
            loadPngModel(bigGift.getGiftModel());
            return true;
        }
        // not support
        return false;
    }

    /**
     * 普通png礼物
     */
    private void loadPng(final RenderGiftInfo giftInfo) {
        GiftEffectModel giftEffect = giftInfo.getEffectModel();
        // The anonymous listener keeps its own giftInfo field, filled by setGiftInfo before
        // prepareEffect receives it, so the callbacks refer to the info passed in at call time.
        GiftVideoManager.getInstance().prepareEffect(giftEffect, new GiftVideoManager.OnDownloadPngListener() {

            private IGiftInfo giftInfo;

            @Override
            public void onSuccess(GiftEffectModel giftEffectModel, final String zipPath) {
                // Identity check: if stop() ran or another handleGift replaced currentGift while
                // the download was running, the result is dropped and the listener hears nothing.
                if (currentGift != (giftInfo)) {
                    HLog.log("PngGiftController", "loadPng success but current giftinfo changed.  " + giftInfo);
                    return;
                }
                // The listener is read again on the main thread, so a clearListener call before
                // the runnable runs also drops the result.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPngReady(giftInfo, zipPath);
                        }
                    }
                });
            }


            @Override
            public void onFailed(GiftEffectModel giftEffectModel) {
                LivingLog.logWarn("PngGiftController", "loadPng down fail Gift= " + giftEffectModel);
                HLog.log("PngGiftController", "doanload Png gift fail. " + giftEffectModel);

                // The failure path has no currentGift check, so a failure for a gift that has
                // since been replaced is still delivered.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGiftFailed(giftInfo);
                        }
                    }
                });
            }

            public GiftVideoManager.OnDownloadPngListener setGiftInfo(IGiftInfo giftInfo) {
                this.giftInfo = giftInfo;
                return this;
            }
        }.setGiftInfo(giftInfo));
    }

    private void loadMp4(final RenderGiftInfo giftInfo) {
        GiftEffectModel mp4EffectModel = giftInfo.getEffectModel();
        GiftVideoManager.getInstance().prepareEffect(mp4EffectModel, new GiftVideoManager.OnDownloadPngListener() {

            private IGiftInfo giftInfo;

            @Override
            public void onSuccess(GiftEffectModel giftEffectModel, final String zipPath) {
                if (currentGift != (giftInfo)) {
                    HLog.log("PngGiftController", "loadMp4 success but current giftinfo changed.  " + giftInfo);
                    return;
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Mp4 gifts go to onGiftReady with type 1, while png gifts go to
                            // onPngReady.
                            listener.onGiftReady(giftInfo, zipPath, 1);
                        }
                    }
                });
            }


            @Override
            public void onFailed(GiftEffectModel giftEffectModel) {
                LivingLog.logWarn("PngGiftController", "loadMp4 down fail Gift= " + giftEffectModel);
                HLog.log("PngGiftController", "loadMp4 gift fail. " + giftEffectModel);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGiftFailed(giftInfo);
                        }
                    }
                });
            }

            public GiftVideoManager.OnDownloadPngListener setGiftInfo(IGiftInfo giftInfo) {
                this.giftInfo = giftInfo;
                return this;
            }
        }.setGiftInfo(giftInfo));
    }

    /**
     * 礼物特效+遮罩层
     */
    private void loadPngOverlay(final RenderGiftInfo originInfo) {
        // Same flow as loadPng; inside the listener, originInfo refers to the listener's own
        // field, set through setGiftInfo.
        GiftEffectModel giftEffect = originInfo.getEffectModel();
        GiftVideoManager.getInstance().prepareEffect(giftEffect, new GiftVideoManager.OnDownloadPngListener() {

            private IGiftInfo originInfo;

            @Override
            public void onSuccess(GiftEffectModel giftEffectModel, final String zipPath) {
                if (currentGift != (originInfo)) {
                    HLog.log("PngGiftController", "loadPng success but current giftinfo changed.  " + originInfo);
                    return;
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Overlay gifts are delivered through onGiftVideoReady with type 1.
                            listener.onGiftVideoReady(originInfo, zipPath, 1);
                        }
                    }
                });
            }


            @Override
            public void onFailed(GiftEffectModel giftEffectModel) {
                LivingLog.logWarn("PngGiftController", "loadPng down fail Gift= " + giftEffectModel);
                HLog.log("PngGiftController", "doanload Png gift fail. " + giftEffectModel);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGiftFailed(originInfo);
                        }
                    }
                });
            }

            public GiftVideoManager.OnDownloadPngListener setGiftInfo(IGiftInfo originInfo) {
                this.originInfo = originInfo;
                return this;
            }
        }.setGiftInfo(originInfo));
    }

    /**
     * Loads a big gift's model with no current-gift tracking: success and failure are always
     * posted, with null gift info.
     */
    private void loadPngModel(final GiftEffectModel giftModel) {
        GiftVideoManager.getInstance().prepareEffect(giftModel, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onSuccess(GiftEffectModel giftEffectModel, final String zipPath) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPngReady(null, zipPath);
                        }
                    }
                });
            }


            @Override
            public void onFailed(GiftEffectModel giftEffectModel) {
                LivingLog.logWarn("PngGiftController", "loadPng down fail Gift= " + giftEffectModel);
                HLog.log("PngGiftController", "doanload Png gift fail. " + giftEffectModel);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGiftFailed(null);
                        }
                    }
                });
            }

        });
    }

    /**
     * Loader for webm big gifts; like loadPngModel, it ignores currentGift.
     */
    private void loadMp4Model(final GiftEffectModel giftModel) {
        GiftVideoManager.getInstance().prepareEffect(giftModel, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onSuccess(GiftEffectModel giftEffectModel, final String zipPath) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Webm big gifts also use onGiftVideoReady, but with null gift info.
                            listener.onGiftVideoReady(null,zipPath, 1);
                        }
                    }
                });
            }


            @Override
            public void onFailed(GiftEffectModel giftEffectModel) {
                LivingLog.logWarn("PngGiftController", "loadPng down fail Gift= " + giftEffectModel);
                HLog.log("PngGiftController", "doanload Png gift fail. " + giftEffectModel);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGiftFailed(null);
                        }
                    }
                });
            }

        });
    }


    /** Drops the gift in progress: its downloads that finish later are not delivered. */
    public void stop() {
        currentGift = null;
    }

    /**
     * After this, posted callbacks and notifyFinished find no listener and do nothing; only the
     * constructor sets a listener.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Unlike the download callbacks, this calls the listener directly on the caller's thread.
     */
    public void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * onPngReady receives png results, onGiftReady mp4 results, and onGiftVideoReady overlay and
     * webm results; onGiftFailed covers every failed download, with null info for big gift models.
     */
    public interface PngGiftListener {
        void onGiftFailed(IGiftInfo giftInfo);
        void onPngReady(IGiftInfo giftInfo, String pngPath);
        void onGiftReady(IGiftInfo giftInfo,String zipPath, int type);
        void onGiftVideoReady(IGiftInfo giftInfo, String zipPath, int type);
        void onFinished();
    }
}
