package com.bralefen.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bralefen.detail.view.ScrollController;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view of an H5 plug-in laid over the live room. Only touches that start inside one of
 * the page's hot areas reach the page, and while such a touch lasts the room pager does not
 * scroll; other touches pass to the room below. In full screen the whole view takes touches.
 */
public class H5PluginWebView extends CommonWebView {
    private final List<Rect> hotList = new ArrayList<>();
    private ScrollController viewPagerController;
    private boolean fullScreen;
    private boolean touchInHotArea;

    public H5PluginWebView(Context context) {
        super(context);
    }

    /** A null or empty list leaves no hot area. */
    public void setHotList(ArrayList<Rect> rectList) {
        hotList.clear();
        if (rectList != null) {
            hotList.addAll(rectList);
        }
    }

    public void setViewPagerController(ScrollController controller) {
        this.viewPagerController = controller;
    }

    public void fullScreenChange(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchInHotArea = fullScreen || isInHotArea((int) event.getX(), (int) event.getY());
            if (viewPagerController != null) {
                viewPagerController.setCanScroll(!touchInHotArea);
            }
        }
        if (!touchInHotArea) {
            return false;
        }
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && viewPagerController != null) {
            viewPagerController.setCanScroll(true);
        }
        return handled;
    }

    private boolean isInHotArea(int x, int y) {
        for (Rect rect : hotList) {
            if (rect != null && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
