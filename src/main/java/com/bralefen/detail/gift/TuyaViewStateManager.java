/*
 * Process-wide holder of a weak reference to the graffiti container view, so other code can ask
 * whether that view is showing and which gift ids have been drawn on it without keeping it alive.
 * setView must come first. Until then, or once the view has been collected, isViewShown returns
 * false and getDrawnGiftIds returns null.
 */
package com.bralefen.detail.gift;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * 用于管理
 * 涂鸦设置的礼物图片数据和状态的类
 */
public class TuyaViewStateManager {

    private static TuyaViewStateManager instance;
    private WeakReference<View> viewRef = null;

    public void setView(WeakReference<View> wr) {
        viewRef = wr;
    }

    public void clearView() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef = null;
        }
    }

    public boolean isViewShown() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get().isShown();
        }
        return false;
    }

    /**
     * 获取已涂鸦的礼物
     */
    public HashSet getDrawnGiftIds() {
        // null is also returned when the referenced view is not a TuyaContainerView.
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            if (view instanceof TuyaContainerView) {
                return ((TuyaContainerView) view).getDrawnGifts();
            }
        }
        return null;
    }

    /**
     * Double-checked creation: the class lock is taken only while instance is still null.
     */
    public static TuyaViewStateManager getInstance() {
        if (instance == null) {
            synchronized (TuyaViewStateManager.class) {
                if (instance == null) {
                    instance = new TuyaViewStateManager();
                }
            }
        }
        return instance;
    }
}
