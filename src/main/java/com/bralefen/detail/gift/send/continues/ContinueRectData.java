/*
 * Tracks one rectangular area of the send-combo display: the combo entries shown there, the
 * entries queued for it, a shared AnimatorSet and the area's bounds. Queued entries that have
 * equal bounds and an equal group key are merged into one. Once the shown list has an entry,
 * addShowing folds every new entry into that first entry. The status checks and releaseAll read
 * the per-entry animator and handler state kept in GiftContinueData.
 */
package com.bralefen.detail.gift.send.continues;

import android.animation.AnimatorSet;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 连送动画在container中的数据
 */
public class ContinueRectData {

    public List<GiftContinueData> showingList = new LinkedList<>();
    public List<GiftContinueData> waitingList = new LinkedList<>();
    public AnimatorSet animatorSet;
    public Rect rect;

    /**
     * Returns the empty string rather than null when nothing is shown, so callers can compare the
     * result without a null check.
     */
    public String getFirstName() {
        if (showingList.size() > 0) {
            return showingList.get(0).nameText;
        }
        return "";
    }

    public String getFirstKey() {
        if (showingList.size() > 0) {
            return showingList.get(0).groupKey;
        }
        return "";
    }

    public void addWaiting(GiftContinueData giftContinueData) {
        boolean combo = false;

        for (GiftContinueData data : waitingList) {
            // Merging needs both the same bounds and the same group key. For example, two queued
            // sends of key "a" at one rect collapse into a single entry whose comboNumber becomes
            // the newer number and whose repeatCount rises by one.
            if (data.isSameRect(giftContinueData.rect) && data.groupKey.equals(giftContinueData.groupKey)) {
                data.addCombo(giftContinueData.comboNumber);
                combo = true;
                break;
            }
        }

        if (!combo) waitingList.add(giftContinueData);
    }

    public void addShowing(GiftContinueData giftContinueData) {
        Iterator<GiftContinueData> iterator = showingList.iterator();
        // Only the head entry is checked, so any new data, whatever its key, updates that entry's
        // combo instead of being appended.
        if (iterator.hasNext()) {
            iterator.next().addCombo(giftContinueData.comboNumber);
            return;
        }

        showingList.add(giftContinueData);
    }

    public boolean isAnimating() {
        return animatorSet != null && animatorSet.isRunning();
    }

    public boolean hasRunningContinue() {
        for (GiftContinueData data : showingList) {
            if (data.isSetRunning()) return true;
        }

        return false;
    }

    public boolean hasReadyContinue() {
        for (GiftContinueData data : showingList) {
            if (data.isHandlerBound()) return true;
        }

        return false;
    }

    public void resetAll() {
        for (GiftContinueData data : showingList) {
            data.reset();
        }
    }

    public void clearShowing() {
        showingList.clear();
    }

    public void releaseAll() {
        waitingList.clear();
        if (isAnimating()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // Shown entries are released but stay in the list; clearShowing is what empties it.
        for (GiftContinueData data : showingList) {
            data.release();
        }
    }
}
