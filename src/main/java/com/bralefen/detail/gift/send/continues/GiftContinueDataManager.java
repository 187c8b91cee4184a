/*
 * Tracks gifts for GiftSendLayout: single gifts in a running list and a waiting list, and
 * aggregated gifts as one current gift plus a waiting list. Each find method looks up by key and
 * also adds the new count to the match, so a hit already merges the repeat. Both waiting lists are
 * first in, first out and are drained by GiftSendLayout when a running gift exits.
 */
package com.bralefen.detail.gift.send.continues;

import android.text.TextUtils;

import com.bralefen.detail.gift.send.GiftAnimData;
import com.bralefen.detail.gift.send.GiftMultiData;

import java.util.ArrayList;
import java.util.List;

public class GiftContinueDataManager {

    private List<GiftAnimData> singleWaiting = new ArrayList<>();

    private List<GiftAnimData> singleRunning = new ArrayList<>();

    private List<GiftMultiData> multiWaiting = new ArrayList<>();

    /**
     * The aggregated gift now playing, or null; addMulti sets it, and GiftSendLayout's exit
     * listener or clearAll clears it.
     */
    public GiftMultiData currentMulti;

    /**
     * Matches with equals on the stored key, so stored gifts need a non-null key; only the first
     * match gets the count.
     */
    public GiftAnimData findRunningSingle(String key, int stage, int step) {
        for (GiftAnimData data : singleRunning) {
            if (data.buildData.key.equals(key)) {
                data.addCount(stage, step);
                return data;
            }
        }
        return null;
    }

    public GiftAnimData findWaitingSingle(String key, int stage, int step) {
        for (GiftAnimData data : singleWaiting) {
            if (data.buildData.key.equals(key)) {
                data.addCount(stage, step);
                return data;
            }
        }
        return null;
    }

    /**
     * Decides by tag, not key: if any running gift has an equal tag (TextUtils.equals, so two null
     * tags match), the gift is queued and true returned; otherwise it becomes running and false is
     * returned.
     */
    public boolean addSingle(GiftAnimData data) {
        Boolean added = false;
        for (GiftAnimData data1 : singleRunning) {
            if (TextUtils.equals(data1.buildData.tag, data.buildData.tag)) {
                added = true;
                break;
            }
        }
        if (added) {
            singleWaiting.add(data);
        } else {
            singleRunning.add(data);
        }
        return added;
    }

    /**
     * Removes only the first running gift with the same key.
     */
    public void removeRunningSingle(GiftAnimData data) {
        for (int i = 0; i < singleRunning.size(); i++) {
            if (singleRunning.get(i).buildData.key.equals(data.buildData.key)) {
                singleRunning.remove(i);
                break;
            }
        }
    }

    public GiftAnimData pollWaitingSingle() {
        if (singleWaiting.isEmpty()) {
            return null;
        }
        return singleWaiting.remove(0);
    }

    /**
     * True while any gift is running or waiting, single or aggregated.
     */
    public boolean hasGifts() {
        return !singleRunning.isEmpty() || !singleWaiting.isEmpty() || currentMulti != null || !multiWaiting.isEmpty();
    }

    public boolean isWaitingSingleEmpty() {
        return singleWaiting.isEmpty();
    }

    /**
     * Animations of every tracked gift are cancelled before all lists and currentMulti are
     * emptied.
     */
    public void clearAll() {
        for (GiftAnimData data : singleWaiting) {
            data.cancelAnimations();
        }
        for (GiftAnimData data : singleRunning) {
            data.cancelAnimations();
        }
        singleWaiting.clear();
        singleRunning.clear();
        if (currentMulti != null) {
            currentMulti.cancelAnimations();
            currentMulti = null;
        }
        for (GiftMultiData data : multiWaiting) {
            data.cancelAnimations();
        }
        currentMulti = null;
        multiWaiting.clear();
    }

    public GiftMultiData findRunningMulti(String key, int stage, int step) {
        if (currentMulti != null && currentMulti.buildData.key.equals(key)) {
            currentMulti.addCount(stage, step);
            return currentMulti;
        }
        return null;
    }

    public GiftMultiData findWaitingMulti(String key, int stage, int step) {
        for (GiftMultiData data : multiWaiting) {
            if (data.buildData.key.equals(key)) {
                data.addCount(stage, step);
                return data;
            }
        }
        return null;
    }

    /**
     * True means queued behind the current aggregated gift; false means it became current.
     */
    public boolean addMulti(GiftMultiData data) {
        Boolean busy = currentMulti != null;
        if (busy) {
            multiWaiting.add(data);
        } else {
            this.currentMulti = data;
        }
        return busy;

    }

    public GiftMultiData pollWaitingMulti() {
        if (multiWaiting.isEmpty()) {
            return null;
        }
        return multiWaiting.remove(0);
    }

    public boolean isWaitingMultiEmpty() {
        return multiWaiting.isEmpty();
    }

    public void clearMultiFlags() {
        for (GiftAnimData data : singleWaiting) {
            data.buildData.multi = false;
        }
        for (GiftMultiData data : multiWaiting) {
            data.buildData.multi = false;
        }
    }
}
