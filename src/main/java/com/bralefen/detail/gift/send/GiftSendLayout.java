/*
 * Shows gift-sending animations over other content: a full-size pointer view drawn from an origin
 * rect to a target rect, plus gift icon views that GiftContinueLayout adds to this layout and to
 * an optional secondary container. A pointer is set first. Then playGift or playBatchGift builds a
 * GiftAnimBuildData from the stored raw rects and passes it to showGift. showGift merges a repeat
 * into a running or queued gift with the same key, or else queues or starts it through
 * GiftContinueDataManager. When a gift's exit ends, the listener registered in init drops it and
 * starts the next queued gift of the same kind.
 */
package com.bralefen.detail.gift.send;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.send.continues.GiftContinueDataManager;
import com.bralefen.detail.gift.send.continues.GiftContinueLayout;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理礼物免刷出场的管理类，负责管理礼物的动画队列
 */

public class GiftSendLayout extends FrameLayout {
    public static String TAG = "GiftSendLayout";
    private int statusBarHeight;
    private GiftContinueLayout continueLayout;
    private GiftPointerView pointerView;
    /**
     * The pointer's rects as given (screen coordinates), where playGift flies from and to.
     */
    private Rect pointerOrigin;
    private Rect pointerTarget;

    public interface MyListener {
        void onGiftShow(GiftAnimBuildData view);
    }

    /**
     * Called for each gift taken from a queue after an earlier gift exits, before its layout is
     * checked, so it also sees gifts that are then skipped.
     */
    private MyListener listener;
    
    public void setListener(MyListener listener) {
        this.listener = listener;
    }
    
    /**
     * Combo and target fade-up views are added to this container, so it must be set before any
     * gift that has a target plays.
     */
    public void setContinueContainer(ViewGroup container){
        continueLayout.attachSecondaryContainer(container);
    }

    public GiftSendLayout(Context context) {
        super(context);
        init();
    }

    public GiftSendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftSendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GiftSendLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Holds the running and queued gifts; showGift, the exit listener, clearAnimation and
     * isAnimating all share it.
     */
    private GiftContinueDataManager dataManager;

    /**
     * The pointer view is added first, so gift views added later draw above it; with child
     * clipping off, gift views can draw outside their own bounds while they move.
     */
    private void init() {
        dataManager = new GiftContinueDataManager();
        setClipChildren(false);
        pointerView = new GiftPointerView(getContext());
        addView(pointerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        continueLayout = new GiftContinueLayout();
        continueLayout.attachPrimaryContainer(this);
        continueLayout.setListener(new GiftContinueLayout.MyListener() {
            @Override
            public void onGiftExit(GiftAnimData data) {
                data.releaseAnimations();
                // Aggregated gifts: each child of a GiftMultiData reports its own exit here. A key
                // that differs from currentMulti returns at once, leaving the current aggregated
                // gift and the queue untouched.
                if (data.buildData.useEndRect) {
                    if (dataManager.currentMulti != null) {
                        if (!TextUtils.equals(dataManager.currentMulti.buildData.key, data.buildData.key)) {
                            return;
                        }
                        dataManager.currentMulti.releaseAnimations();
                        dataManager.currentMulti = null;
                    }
                    // currentMulti is null by now, so the first queued gift with a valid layout
                    // becomes current through showGift; queued gifts with an invalid layout are
                    // dropped after the listener sees them.
                    while (!dataManager.isWaitingMultiEmpty()) {
                        GiftMultiData waitingMulti = dataManager.pollWaitingMulti();
                        if (waitingMulti == null) {
                            continue;
                        }
                        if (listener != null) {
                            listener.onGiftShow(waitingMulti.buildData);
                        }
                        if (waitingMulti.buildData.isLayoutValid()) {
                            showGift(waitingMulti.buildData);
                            return;
                        }
                    }
                } else {
                    // Single gifts: the running entry with this key is removed, then queued gifts
                    // are polled in order. showGift may merge the polled gift into a running one
                    // with the same key, or put it back at the end of the queue if a running gift
                    // still shares its tag.
                    dataManager.removeRunningSingle(data);
                    while (!dataManager.isWaitingSingleEmpty()) {
                        GiftAnimData waitingSingle = dataManager.pollWaitingSingle();
                        if (waitingSingle == null) {
                            continue;
                        }
                        if (listener != null) {
                            listener.onGiftShow(waitingSingle.buildData);
                        }
                        if (waitingSingle.buildData.isLayoutValid()) {
                            showGift(waitingSingle.buildData);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Start and end rects are status-bar-shifted copies, and a target rect comes from clipRect
     * only for multi gifts. The count starts from stage and step, then updateLayout runs on the
     * filled-in data.
     */
    private GiftAnimData createSingleData(GiftAnimBuildData buildData) {
        GiftAnimData data = new GiftAnimData();
        data.buildData = buildData;
        data.startRect = this.adjustForStatusBar(buildData.startRect);
        data.endRect = this.adjustForStatusBar(buildData.endRect);
        if (buildData.multi && buildData.clipRect != null) {
            data.targetRect = this.adjustForStatusBar(buildData.clipRect);
        }
        data.addCount(buildData.stage, buildData.step);
        data.updateLayout();
        return data;
    }

    /**
     * Makes one child per entry in startRects, all sharing this buildData; each pass points
     * buildData.endRect at that receiver, and sets tag while keys has an entry at the same index.
     * createSingleData copies the end rect through adjustForStatusBar, so with three receivers
     * each of the three children keeps its own end rect, although buildData.endRect ends as the
     * last one.
     */
    private GiftMultiData createMultiData(GiftAnimBuildData buildData) {
        GiftMultiData data = new GiftMultiData();
        data.buildData = buildData;
        data.startRect = this.adjustForStatusBar(buildData.startRect);
        if (buildData.multi && buildData.clipRect != null) {
            data.targetRect = this.adjustForStatusBar(buildData.clipRect);
        }
        for (int i = 0; i < buildData.startRects.size(); i++) {
            buildData.endRect = buildData.startRects.get(i);
            if (i < buildData.keys.size()) {
                buildData.tag = buildData.keys.get(i);
            }
            GiftAnimData singleData = createSingleData(buildData);
            data.animDataList.add(singleData);
        }
        data.addCount(buildData.stage, buildData.step);
        data.updateLayout();
        return data;
    }

    /**
     * Only queued gifts lose the multi flag, so when they start no target rect is taken from
     * clipRect; running gifts keep theirs.
     */
    public void clearPendingFlags() {
        if (dataManager != null) {
            dataManager.clearMultiFlags();
        }
    }

    /**
     * True means the repeat was absorbed by a gift with the same key. That gift is either a
     * running one, whose count findRunningSingle has already raised and which restarts its stay
     * when in combo state, or a queued one whose count was raised. False means the caller must
     * create new data.
     */
    private boolean checkSingleGift(String key, int stage, int step) {
        GiftAnimData data = dataManager.findRunningSingle(key, stage, step);
        if (data != null) {
            LivingLog.e(TAG, "checkAndGetSingleRunningData repeat");
            if (data.isComboState()) {
                LivingLog.e(TAG, "checkAndGetSingleRunningData isInStayState enterStayState");
                continueLayout.enterStayState(data);
            }
            LivingLog.e(TAG, "checkAndGetSingleRunningData isNotInStayState");
            return true;
        }
        data = dataManager.findWaitingSingle(key, stage, step);
        if (data != null) {
            LivingLog.e(TAG, "checkAndGetSingleWaitingData");
            return true;
        }
        return false;
    }

    /**
     * Like checkSingleGift for aggregated gifts, where only currentMulti counts as running; on a
     * repeat every child restarts its stay, so the whole group stays on screen.
     */
    private boolean checkMultiGift(String key, int stage, int step) {
        GiftMultiData data = dataManager.findRunningMulti(key, stage, step);
        if (data != null) {
            LivingLog.e(TAG, "checkAndGetMultiRunningDatad repeat");
            if (data.isRepeating()) {
                LivingLog.e(TAG, "checkAndGetMultiRunningData isInStayState enterStayState");
                for (GiftAnimData animData : data.getAnimDataList()) {
                    continueLayout.enterStayState(animData);
                }
            }
            LivingLog.e(TAG, "checkAndGetSingleRunningData isNotInStayState");
            return true;
        }
        data = dataManager.findWaitingMulti(key, stage, step);
        if (data != null) {
            LivingLog.e(TAG, "checkAndGetMuitiWaitingData");
            return true;
        }
        return false;
    }

    /**
     * An invalid layout sets flag on this build data for good, and a flagged gift only shows its
     * fade-up through the stay path, bypassing merging and the queues. Merges are checked with
     * step 1.
     */
    public void showGift(GiftAnimBuildData data) {
        if (!data.isLayoutValid()) {
            data.flag = true;
        }
        if (!data.useEndRect) {//不是聚合礼物
            if (data.flag) {//第一条送礼后，立即生成一个组合次数视图
                GiftAnimData singleData = createSingleData(data);
                LivingLog.e(TAG, "checkUserAnimIsOnRun startFisrtOerspectAnimOnly");
                continueLayout.startSingleStay(singleData);
                return;
            }
            if (checkSingleGift(data.key, data.stage, 1)) {
                return;
            }
            GiftAnimData singleData = createSingleData(data);
            // A positive repeatCount replaces the stay duration, which enterStayState uses as the
            // delay before exit.
            if (data.repeatCount > 0) {
                singleData.config.holdDuration = data.repeatCount;
            }
            // addSingle returns true when it queued the gift behind a running one with the same
            // tag, so only false starts the entry now.
            if (!dataManager.addSingle(singleData)) { //如果是新礼物
                LivingLog.e(TAG, "checkUserAnimIsOnRun startSingleAnim");
                continueLayout.startSingleEntry(singleData);
            }
        } else {//聚合礼物
            if (data.flag) {//第一条送礼后，立即生成一个组合次数视图
                GiftMultiData multiData = createMultiData(data);
                LivingLog.e(TAG, "checkMuitiAnimIsOnRun MultiAnim startFisrtOerspectAnimOnly");
                continueLayout.startMultiStay(multiData);
                return;
            }
            if (checkMultiGift(data.key, data.stage, 1)) {
                return;
            }
            GiftMultiData multiData = createMultiData(data);
            // addMulti returns true when another aggregated gift is current, since only one plays
            // at a time.
            if (!dataManager.addMulti(multiData)) {
                LivingLog.e(TAG, "checkMuitiAnimIsOnRun MultiAnim startMuitiAnim");
                continueLayout.startMultiEntry(multiData);
            }
        }
    }

    /**
     * Bypasses merging and queueing: the gift only gets the stay fade-up, and the manager never
     * records it, so isAnimating does not count it.
     */
    public void playImmediately(GiftAnimBuildData data) {
        GiftAnimData singleData = createSingleData(data);
        continueLayout.startSingleStay(singleData);
    }

    /**
     * 防止出现负值
     */
    private Rect adjustForStatusBar(Rect rect) {
        // Works on a copy, so the caller's rect stays unchanged.
        Rect result = new Rect(rect);
        // The height is read on first use; a reading of 0 makes the next call read it again.
        if (statusBarHeight == 0) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
        }
        // Example with a status bar of 72: a rect from 300 to 400 becomes 228 to 328, while a rect
        // whose top is 50 is returned unshifted.
        if (statusBarHeight >= 0 && rect.top >= statusBarHeight) {
            result.top -= statusBarHeight;
            result.bottom -= statusBarHeight;
        }
        return result;
    }

    /**
     * 重置礼物动画
     */
    public void reset() {
        clearAnimation();
    }

    /**
     * 取消所有礼物动画，包括播放中的和排队中的
     */
    @Override
    public void clearAnimation() {
        // removeAllViews also removes the pointer view, so it is added back and keeps the
        // LayoutParams it got in init.
        dataManager.clearAll();
        removeAllViews();
        addView(pointerView);
        if (continueLayout != null) {
            // Combo views sit in the secondary container, which removeAllViews on this layout does
            // not reach.
            continueLayout.clearSecondaryViews();
        }
    }


    /**
     * Points from the selected gift (origin) to the receiver (target); null clears the pointer.
     */
    public void setPointer(Rect origin, Rect target) {
        updatePointer(origin, target, null, null, true);
    }

    public void setPointerWithHighlights(Rect origin, Rect target, List<Rect> highlights) {
        updatePointer(origin, target, highlights, null, true);
    }

    /**
     * A rectangle among the shapes means the target is a video tile, not an avatar circle.
     */
    public void setPointerWithShapes(Rect origin, Rect target, List<Rect> shapes, List<Boolean> circleFlags) {
        // targetCircle is true when no flags are given or none is false; flags true and false
        // together make it false.
        updatePointer(origin, target, shapes, circleFlags, circleFlags == null || !circleFlags.contains(false));
    }

    /**
     * The raw rects are kept for playGift because createSingleData shifts them itself, and
     * shifting twice would move them up by two status bar heights. The pointer view gets shifted
     * copies. highlightRects is reset each call, so null shapes clear earlier highlights, and
     * invalidate redraws the pointer.
     */
    private void updatePointer(Rect origin, Rect target, List<Rect> shapes, List<Boolean> circleFlags, boolean targetCircle) {
        pointerOrigin = origin;
        pointerTarget = target;
        GiftAnimData data = pointerView.animData;
        data.originRect = origin == null ? null : adjustForStatusBar(origin);
        data.targetRect = target == null ? null : adjustForStatusBar(target);
        data.highlightRects = null;
        if (shapes != null) {
            data.highlightRects = new ArrayList<>();
            for (Rect rect : shapes) {
                data.highlightRects.add(adjustForStatusBar(rect));
            }
        }
        data.circleFlags = circleFlags;
        data.targetCircle = targetCircle;
        pointerView.invalidate();
    }

    /**
     * Any gift entered, in combo or queued.
     */
    public boolean isAnimating() {
        return dataManager.hasGifts();
    }

    /**
     * Flies the gift icon from the pointer's origin to its target; nothing without a pointer.
     */
    public void playGift(String icon, int width, int height, int count, String repeatId) {
        // repeatId becomes key and tag, so repeated sends with the same id merge into one combo.
        Rect origin = pointerOrigin, target = pointerTarget;
        if (origin == null || target == null) {
            return;
        }
        GiftAnimBuildData data = buildData(icon, width, height, count, repeatId, origin);
        data.endRect = target;
        showGift(data);
    }

    /**
     * One icon from the pointer's origin to each receiver, counted as one aggregated gift.
     */
    public void playBatchGift(String icon, int width, int height, List<Rect> receivers, int count, List<String> repeatIds) {
        Rect origin = pointerOrigin;
        if (origin == null || receivers == null || receivers.isEmpty()) {
            return;
        }
        // The joined ids form the group key: ids a and b give "a,b", so a repeat to the same
        // receivers in the same order merges into the current group. The receivers become
        // startRects, which createMultiData uses as the children's end rects.
        GiftAnimBuildData data = buildData(icon, width, height, count, TextUtils.join(",", repeatIds), origin);
        data.useEndRect = true;
        data.startRects = receivers;
        data.keys = repeatIds;
        showGift(data);
    }

    /**
     * stage carries the count that createSingleData and the find methods pass to addCount; step
     * keeps its default.
     */
    private GiftAnimBuildData buildData(String icon, int width, int height, int count, String key, Rect origin) {
        GiftAnimBuildData data = new GiftAnimBuildData();
        data.name = icon;
        data.width = width;
        data.height = height;
        data.key = key;
        data.tag = key;
        data.stage = count;
        data.startRect = origin;
        return data;
    }

}
