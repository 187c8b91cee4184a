/*
 * Loads the face-effect resource for a timed penalty and tells a listener when it is ready or
 * cleared. startPenalty arms a main-looper timeout and then resolves the model. If the versioned
 * folder under the face-effect root passes the PNG check and no zip of the same version remains
 * beside it, onReady is posted at once. Otherwise the folder is wiped and the resource is
 * downloaded through FaceAnimManager. When the timeout fires, reset drops the model and version,
 * which are the state that isReady and reapplyPending read, and calls onCleared.
 */
package com.bralefen.faceu;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.faceanim.FaceAnimManager;
import com.bralefen.png.CheckPngManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

import java.io.File;

public class FaceUPenalty implements WeakHandler.IHandler {

    public void setHandleListener(FaceUHandleListener handleListener) {
        this.handleListener = handleListener;
    }

    /**
     * True only after doResolve has stored a model with a non-empty version. The initial "" and
     * the null that reset leaves both make it false.
     */
    public boolean isReady() {
        return model != null && !TextUtils.isEmpty(ver);
    }

    private GiftEffectModel model;
    private String ver = "";
    /**
     * Message code for the penalty timeout. It is sent only from startPenalty, which removes any
     * earlier one first, so at most one is pending.
     */
    private static final int timeoutWhat = 9999;
    private WeakHandler handler;

    /**
     * Clears the stored penalty and cancels its timer. It then calls onCleared directly on the
     * calling thread, not through a post.
     */
    public void reset() {
        model = null;
        ver = null;
        handler.removeMessages(timeoutWhat);
        if (this.handleListener != null) {
            this.handleListener.onCleared();
        }
    }

    private FaceUHandleListener handleListener;

    /**
     * The handler uses the main looper, so handleMessage, and with it the timeout reset, runs on
     * the main thread.
     */
    public FaceUPenalty() {
        handler = new WeakHandler(this, Looper.getMainLooper());
    }

    /**
     * The timeout is in milliseconds, as sendEmptyMessageDelayed takes it. A null model is ignored
     * and leaves any earlier penalty and its timer as they were.
     */
    public void startPenalty(final GiftEffectModel model, final int timeout) {
        if (model == null) {
            return;
        }
        // Cancelling the old timeout first makes a new penalty restart the countdown, so it is not
        // cut short by the previous one.
        handler.removeMessages(timeoutWhat);
        handler.sendEmptyMessageDelayed(timeoutWhat, timeout);
        doResolve(model);
    }

    /**
     * Resolves the stored model again without touching the timer. It returns false when no penalty
     * is held, so the caller can fall back to something else.
     */
    public boolean reapplyPending() {
        if (model == null) {
            return false;
        }
        doResolve(model);
        return true;
    }

    /**
     * The model and version are stored before any checks, so isReady turns true at once and later
     * download callbacks compare against this version.
     */
    private void doResolve(final GiftEffectModel model) {
        this.model = model;
        this.ver = model.ver;
        String rootPath = FileUtils.getFaceuRootPath();
        // Example: with root R and version v, verPath is R+v+separator and zipPath is R+v+".zip".
        String verPath = rootPath + ver + File.separator;
        String pngPath = verPath + CheckPngManager.getConfigFolderName(verPath);
        String zipPath = rootPath + ver + ".zip";
        // A zip still lying next to the folder makes the folder count as invalid, even when its
        // PNGs verify.
        boolean verOk = CheckPngManager.verifyPngFiles(verPath, pngPath) && !FileUtils.exists(zipPath);
        if (!verOk) {
            FileUtils.deletePath(verPath);
        }

        File fmod_File = new File(verPath);
        File fpng_file = new File(pngPath);
        final boolean cached = fmod_File.isDirectory() && fpng_file.isFile() && verOk;
        if (cached) {
            LogManager.getInstance().e("penalty faceU, cached:" + pngPath);
            LivingLog.d("penalty_faceu", "cached:" + pngPath);
            // Posting defers onReady until after doResolve returns. The runnable reads the model
            // field when it runs, not the argument.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (handleListener != null) {
                        handleListener.onReady(FaceUPenalty.this.model, false, false);
                    }
                }
            });
            return;
        }
        LivingLog.d("penalty_faceu", "un  cached:" + pngPath);

        // Deletes the folder again before downloading, because the not-cached case can be reached
        // even when verOk held.
        FileUtils.deletePath(verPath);
        downloadModel(model);
    }

    /**
     * Used only to log how long a download took; each download overwrites it.
     */
    private long startTime;

    private void downloadModel(final GiftEffectModel model) {
        startTime = System.currentTimeMillis();
        FaceAnimManager.getInstance().loadFaceAnim(model, new FaceAnimManager.OnFaceULoadListener() {
            @Override
            public void onSuccess(String verf) {
                LivingLog.e("penalty_faceu", "download single res success, time:" + (System.currentTimeMillis() - startTime) + ", url:" + model.url);
                boolean ready = false;
                // Compares against the current ver field, so a download that finishes after a
                // newer penalty or a reset is not applied and ends in onCleared.
                if (verf != null && verf.equals(ver)) {
                    String verPath = FileUtils.getFaceuRootPath() + ver + File.separator;
                    String pngPath = verPath + CheckPngManager.getConfigFolderName(verPath);
                    // Accepts a folder that passes full verification, or, for an interactive
                    // model, a folder that has any PNG files at all.
                    if (CheckPngManager.verifyPngFiles(verPath, pngPath) || (model.interactiveInfo != null && CheckPngManager.hasPngFiles(verPath))) {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (handleListener != null) {
                                    handleListener.onReady(model, false, false);
                                }
                            }
                        });
                        ready = true;
                    } else {
                        GiftUtil.reportFailure(32);
                    }
                    if (!ready) {
                        FileUtils.deletePath(verPath);
                    }
                }

                // Every outcome other than ready, including a version mismatch, posts onCleared;
                // the stored model and version are left in place.
                if (!ready) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handleListener != null) {
                                handleListener.onCleared();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(String verf) {
                LivingLog.e("penalty_faceu", "download single res failed, time:" + (System.currentTimeMillis() - startTime) + ", url:" + model.url);
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handleListener != null) {
                            handleListener.onCleared();
                        }
                    }
                });
            }
        }, false);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == timeoutWhat) {
            reset();
        }
    }

    /**
     * The listener is nulled before reset, so the onCleared that reset would send is not
     * delivered.
     */
    public void release() {
        this.handleListener = null;
        reset();
    }

    /**
     * In this class, onReady is only ever called with both flags false.
     */
    public interface FaceUHandleListener {
        void onReady(GiftEffectModel giftEffectModel, boolean fromCache, boolean fromRandomGiftOnly);

        void onCleared();
    }
}
