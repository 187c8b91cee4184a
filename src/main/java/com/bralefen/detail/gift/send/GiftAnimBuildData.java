/*
 * Input for one gift animation: the asset location and keys, the screen rectangles to animate
 * between, the asset's natural size, and the stage and step counters that GiftAnimData and
 * GiftMultiData write back.
 */
package com.bralefen.detail.gift.send;

import android.graphics.Rect;

import com.bralefen.bean.chat.ChatGift;

import java.util.List;

public class GiftAnimBuildData{
    public String name;
    public String path;
    public String id;
    public String key;
    public List<String> keys;
    public String tag;
    public Rect startRect;
    public List<Rect> startRects;
    public Rect endRect;
    public Rect clipRect;
    public boolean useEndRect;
    public boolean multi;
    public int repeatCount;
    public boolean loop;
    public int width;
    public int height;
    public int stage = 1;
    public int step = 1;

    public ChatGift chatGift;
    public boolean flag;

    /**
     * With useEndRect set, a startRect of positive size plus one startRects entry per key are
     * required, and endRect is not examined. Otherwise startRect and endRect must both have
     * positive width and height, so a startRect of height 0 fails in either case.
     */
    public boolean isLayoutValid() {
        if (useEndRect) {
            if (startRect == null || startRect.width() <= 0 || startRect.height() <= 0) {
                return false;
            }
            if (startRects == null || startRects.size() != keys.size()) {
                return false;
            }
            return true;
        } else {
            if (startRect == null || startRect.width() <= 0 || startRect.height() <= 0) {
                return false;
            }
            if (endRect == null || endRect.width() <= 0 || endRect.height() <= 0) {
                return false;
            }
            return true;
        }
    }

}
