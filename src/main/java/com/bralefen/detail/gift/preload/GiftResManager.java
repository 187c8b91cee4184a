/*
 * Queues the gift effect archives that need downloading and downloads them one at a time.
 * preloadResources scans gifts and custom repeats in a JobWorker task and collects effects whose
 * version is not available or whose zip file still exists; onComplete then appends them to
 * effectQueue or newEffectQueue. Each MSG_LOAD_NEXT step hands one effect to GiftVideoManager or
 * GiftRepeatManager, which hold this instance as their LoadNextListener, and loadNext schedules
 * the following step. The loading flag marks an active chain and downloading marks an item in
 * flight; each step posts the remaining effectQueue size as a GiftCount event.
 */
package com.bralefen.detail.gift.preload;

import android.os.Message;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.GiftRepeatManager;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.lidroid.xutils.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class GiftResManager implements WeakHandler.IHandler, LoadNextListener {
    private static GiftResManager instance;
    /**
     * Guards singleton creation and every add, poll and clear on the two queues.
     */
    private static final Object LOCK = new Object();

    private static final int MSG_LOAD_NEXT = 1001;
    private static final int LOAD_DELAY_MILLIS = 500;
    private WeakHandler handler = new WeakHandler(this);

    private AtomicBoolean loading = new AtomicBoolean();
    /**
     * Reset to false at the start of each step; while it is true, loadNext posts the next step
     * without the 500 ms delay.
     */
    private AtomicBoolean sendImmediately = new AtomicBoolean();
    private AtomicBoolean downloading = new AtomicBoolean();
    private BlockingQueue<GiftEffectModel> effectQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<GiftEffectModel> newEffectQueue = new LinkedBlockingQueue<>();

    private GiftVideoManager videoManager;
    private GiftRepeatManager repeatManager;

    /**
     * Counts effectQueue only; repeat effects waiting in newEffectQueue are not included.
     */
    private int queuedCount;
    private long lastLoadTime;

    /**
     * Both managers receive this instance as their listener, so their loadNext calls drive the
     * next download step.
     */
    private GiftResManager() {
        videoManager = GiftVideoManager.getInstance();
        repeatManager = GiftRepeatManager.getInstance();
        videoManager.setLoadNextListener(this);
        repeatManager.setLoadNextListener(this);
    }

    public static GiftResManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new GiftResManager();
            }
            return instance;
        }
    }

    /**
     * Either list may be null and is then skipped. Nothing is deduplicated, so an effect listed
     * under two gifts is queued twice.
     */
    public void preloadResources(final List<GiftModel> gifts, final List<GiftCustomRepeatBean> customRepeats) {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return buildResList();
            }

            @Override
            public void onComplete(Object result) {
                applyResList((GiftResList) result);
            }

            // Runs as the task's background step, so all the file checks and deletions happen here
            // and not in onComplete.
            public GiftResList buildResList() {
                GiftResList gList = new GiftResList();
                //普通礼物
                if (gifts != null) {
                    String curRoot = FileUtils.getGiftEffectDir();
                    for (GiftModel gift : gifts) {
                        if (gift == null || gift.property == null) {
                            continue;
                        }

                        if (gift.property.effect != null) {
                            for (GiftEffectModel effect : gift.property.effect) {
                                String ver;
                                if (!effect.isValidZip()) {
                                    continue;
                                }
                                ver = effect.ver;

                                // The effect list counts only for png gifts that are not webm, or
                                // for 3D gifts; webm gifts are checked through effectWebm below.
                                if ((gift.isPng() && !gift.isWebm()) || gift.is3DGift()) {
                                    //需要下载效果
                                    if (!videoManager.isVerAvailable(ver)) {
                                        gList.addEffect(effect);
                                    }
                                    //zip仍存在时删除目录并重新下载
                                    else if (FileUtils.fileExists(curRoot + ver + ".zip")) {
                                        // The old curRoot + ver directory is deleted before the
                                        // entry is queued again, so the download starts without
                                        // it.
                                        FileUtils.deleteFile(curRoot + ver);
                                        gList.addEffect(effect);
                                    }
                                }
                            }
                        }

                        //buff礼物特效
                        if (gift.isBuffGift() && gift.property.buff_effect != null) {
                            // The buff effect joins the ordinary effects queue with no isValidZip
                            // or version check, so every preload call queues it again.
                            gList.addEffect(gift.property.buff_effect);
                        }

                        if (gift.property.effectWebm != null) {
                            for (GiftEffectModel effect : gift.property.effectWebm) {
                                String ver;
                                if (!effect.isValidZip()) {
                                    continue;
                                }
                                ver = effect.ver;
                                //需要下载webm效果
                                if (gift.isWebm() && !videoManager.isVerAvailable(effect.ver)) {
                                    gList.addEffect(effect);
                                }
                                //zip仍存在时删除目录并重新下载
                                else if (FileUtils.fileExists(curRoot + ver + ".zip")) {
                                    FileUtils.deleteFile(curRoot + ver);
                                    gList.addEffect(effect);
                                }
                            }
                        }
                    }
                }

                //自定义连击
                if (customRepeats != null) {
                    String newRoot = FileUtils.getRepeatEffectDir();
                    for (GiftCustomRepeatBean bean : customRepeats) {
                        String ver;
                        // Only the first entry of effect and of effect_new is examined; both go to
                        // newEffects and so to GiftRepeatManager.
                        if (bean != null && bean.effect != null && bean.effect.size() > 0) {
                            GiftEffectModel effect = bean.effect.get(0);
                            if (effect != null && effect.isValidZip()) {
                                ver = effect.ver;
                                //需要下载自定义连击效果
                                if (!repeatManager.isVerAvailable(ver)) {
                                    gList.addNewEffect(effect);
                                }
                                //zip仍存在时删除目录并重新下载
                                else if (FileUtils.fileExists(newRoot + ver + ".zip")) {
                                    FileUtils.deleteFile(newRoot + ver);
                                    gList.addNewEffect(effect);
                                }
                            }
                        }

                        if (bean != null && bean.effect_new != null && bean.effect_new.size() > 0) {
                            GiftEffectModel effect = bean.effect_new.get(0);
                            if (effect != null && effect.isValidZip()) {
                                ver = effect.ver;
                                //需要下载自定义连击效果
                                if (!repeatManager.isVerAvailable(ver)) {
                                    gList.addNewEffect(effect);
                                }
                                //zip仍存在时删除目录并重新下载
                                else if (FileUtils.fileExists(newRoot + ver + ".zip")) {
                                    FileUtils.deleteFile(newRoot + ver);
                                    gList.addNewEffect(effect);
                                }
                            }
                        }
                    }
                }
                return gList;
            }

            public void applyResList(GiftResList gList) {
                if (gList != null) {
                    synchronized (LOCK) {
                        // Loading is cleared only when both queues were empty and no download is
                        // in flight. Otherwise a step chain is assumed to be running, and new
                        // items just join the queue.
                        if (!(effectQueue.size() > 0 || newEffectQueue.size() > 0) && !downloading.get()) {
                            loading.set(false);
                        }
                        effectQueue.addAll(gList.effects);
                        newEffectQueue.addAll(gList.newEffects);
                        queuedCount = effectQueue.size();
                    }
                }
                // When a chain is already active nothing is posted, and the new items wait for its
                // next step. Removing pending messages before sending keeps a single MSG_LOAD_NEXT
                // queued from this path.
                if (!loading.get()) {
                    lastLoadTime = System.currentTimeMillis();
                    loading.set(true);
                    handler.removeMessages(MSG_LOAD_NEXT);
                    handler.sendEmptyMessage(MSG_LOAD_NEXT);
                }
            }

        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_NEXT) {
            //网络条件不满足时丢弃队列
            if (!NetworkUtils.a(BaseApplication.getContext())) {
                // When NetworkUtils.a returns false, both queues are dropped and loading is
                // cleared, so the next preloadResources starts a fresh chain.
                synchronized (LOCK) {
                    effectQueue.clear();
                    newEffectQueue.clear();
                    loading.set(false);
                }
                return;
            }
            boolean isNewDownloading = false;
            sendImmediately.set(false);
            GiftEffectModel efModel = null;
            //跳过空元素，取出下一个待下载的特效
            synchronized (LOCK) {
                // Polled under LOCK so it cannot interleave with the addAll calls in applyResList.
                while ((efModel = effectQueue.poll()) == null && effectQueue.size() != 0) {
                }
            }
            if (efModel != null) {
                downloading.set(true);
                videoManager.downloadEffect(efModel, null, true);
                isNewDownloading = true;
            }

            //自定义连击资源
            if (!isNewDownloading) {
                // Repeat effects are taken only when effectQueue gave nothing. With two effects
                // and one repeat effect queued, the steps run effect, effect, repeat, and then the
                // chain ends.
                GiftEffectModel newEfModel = null;
                synchronized (LOCK) {
                    while ((newEfModel = newEffectQueue.poll()) == null && newEffectQueue.size() != 0) {
                    }
                }
                if (newEfModel != null) {
                    downloading.set(true);
                    repeatManager.downloadEffect(newEfModel, null, true);
                    isNewDownloading = true;
                }
            }

            // A step that starts nothing ends the chain: loading is cleared and the
            // newListRemoveKey preference is removed, so the next preloadResources starts again.
            if (!isNewDownloading) {
                loading.set(false);
                PreferenceCacheManager.removeKey("newListRemoveKey");
            }
            queuedCount = effectQueue.size();
            // Posted on every step, including the final one, where effectQueue was empty when
            // polled.
            EventBusManager.getInstance().getEventBus().post(new GiftCount(queuedCount));
        }
    }

    @Override
    public void loadNext() {
        // Clearing downloading lets applyResList reset loading once both queues are empty. Any
        // pending step is replaced, so only one stays scheduled.
        downloading.set(false);
        handler.removeMessages(MSG_LOAD_NEXT);
        if (sendImmediately.get()) {
            handler.sendEmptyMessage(MSG_LOAD_NEXT);
        } else {
            handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, LOAD_DELAY_MILLIS);
        }
    }

    public int getQueuedCount() {
        return queuedCount;
    }

}
