package com.bralefen.video_render.widget;

import android.graphics.Rect;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bribenor.BaseSurface;
import com.bribenor.SourceBaseSurface;

/**
 * Contract for items the render engine places on screens; ZOrderComparator orders widgets by
 * getZOrder, ties broken by hash code.
 */
public interface IWidget {

    boolean prepare();
    void bindScreen(TargetScreenSurface screen);
    void layout(TargetScreenSurface screen, Rect rect, DisplayMode displayMode);
    DisplayMode getDisplayMode(TargetScreenSurface screen);
    void attachSurface(BaseSurface screen, boolean gl, boolean remove);
    void setMuted(boolean muted);

    void setLayer(int layer);
    void setHidden(boolean hidden);

    void setEnabled(boolean enabled);

    SourceBaseSurface getSourceSurface();

    int getZOrder();
    void setState(int state);

    boolean isPaused();
    boolean isActive();
    boolean isVisible();
    boolean isReady();
    int getPriority();

    boolean onTouchEvent(TargetScreenSurface screen, int x, int y);

    void unprepare();
    void release();
    void destroy();

    SourceBaseSurface[] getSurfaces();
}
