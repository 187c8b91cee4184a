package com.bralefen.live.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bralefen.utils.DisplayUtils;

/**
 * A sticker on the live screen: its config, its rect in view coordinates and the drag that moves it.
 * Type 0 is an image sticker, type 1 a text sticker.
 */
public abstract class Sticker {

    protected final int mType;
    protected StickerConfig mConfig;
    protected final RectF mRect = new RectF();
    protected float mThirdHeight;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public Sticker(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setConfig(StickerConfig config) {
        mConfig = config;
    }

    public StickerConfig getConfig() {
        return mConfig;
    }

    public RectF getRect() {
        return mRect;
    }

    public float centerX() {
        return mRect.centerX();
    }

    public float centerY() {
        return mRect.centerY();
    }

    public boolean isPointInRect(float x, float y) {
        return mRect.contains(x, y);
    }

    public void onDown(float x, float y) {
        downX = lastX = x;
        downY = lastY = y;
    }

    /**
     * Moves the rect by the finger's step, kept inside a view of the given size.
     */
    public void onMove(float x, float y, int width, int height) {
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        dx = Math.max(-mRect.left, Math.min(dx, width - mRect.right));
        dy = Math.max(-mRect.top, Math.min(dy, height - mRect.bottom));
        mRect.offset(dx, dy);
    }

    /**
     * True once the finger has gone farther than a small slop from where it went down.
     */
    public boolean isMove(float x, float y) {
        int slop = DisplayUtils.dip2px(5);
        return Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
    }

    /**
     * A release that did not drag, inside the sticker.
     */
    public boolean isClick(float x, float y) {
        return !isMove(x, y) && isPointInRect(x, y);
    }

    public abstract void onDraw(Canvas canvas);

    public abstract Bitmap capture();
}
