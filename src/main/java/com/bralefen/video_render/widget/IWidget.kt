package com.bralefen.video_render.widget

import android.graphics.Rect
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bribenor.BaseSurface
import com.bribenor.SourceBaseSurface

/**
 * Contract for items the render engine places on screens; ZOrderComparator orders widgets by
 * getZOrder, ties broken by hash code.
 */
interface IWidget {

    fun prepare(): Boolean
    fun bindScreen(screen: TargetScreenSurface)
    fun layout(screen: TargetScreenSurface, rect: Rect, displayMode: DisplayMode)
    fun getDisplayMode(screen: TargetScreenSurface): DisplayMode
    fun attachSurface(screen: BaseSurface?, gl: Boolean, remove: Boolean)
    fun setMuted(muted: Boolean)

    fun setLayer(layer: Int)
    fun setHidden(hidden: Boolean)

    fun setEnabled(enabled: Boolean)

    fun getSourceSurface(): SourceBaseSurface?

    fun getZOrder(): Int
    fun setState(state: Int)

    fun isPaused(): Boolean
    fun isActive(): Boolean
    fun isVisible(): Boolean
    fun isReady(): Boolean
    fun getPriority(): Int

    fun onTouchEvent(screen: TargetScreenSurface, x: Int, y: Int): Boolean

    fun clear6()
    fun release2()
    fun destroy()

    fun getSurfaces(): Array<SourceBaseSurface?>?
}
