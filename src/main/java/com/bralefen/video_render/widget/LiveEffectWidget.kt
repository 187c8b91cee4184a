/*
 * Extends LiveWidget with a set of child widgets sorted by ZOrderComparator, and getSurfaces
 * returns their source surfaces in that order. addWidget, removeWidget and removeAllWidget queue a
 * task through VideoRenderEngine.addEngineTask that calls runInRenderThread. Only inside that task
 * is the set changed and the child put on or taken off a target screen. layout passes the new rect
 * and display mode to every child, unprepare queues removal of all children, and destroy releases
 * each child after the parent.
 */
package com.bralefen.video_render.widget

import android.app.Activity
import android.graphics.Rect
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import java.util.TreeSet

open class LiveEffectWidget constructor(
    renderItemInfo: RenderItemInfo,
    visible: Boolean,
    mirrorX: Boolean,
    private var zOrder: Int
) : LiveWidget(renderItemInfo, visible, mirrorX, zOrder) {

    private val TAG6: String = "LiveEffectWidget"

    /**
     * Sorted on insertion by ZOrderComparator; a child whose z-order changes later keeps its old
     * position until it is removed and re-added.
     */
    private val widgets = TreeSet(ZOrderComparator);

    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return this.zOrder
    }

    fun addWidget(widget: IWidget, screen: TargetScreenSurface) {
        LivingLog.logException(TAG6, "addWidget $widget, $screen", Exception("log"));
        // The child gets this widget's z-order through setState before the task is queued.
        widget.setState(getZOrder2())
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                widgets.add(widget);
                // This overload uses getVisibleRect and getDisplayMode for that screen; the other
                // overload takes both from the caller.
                VideoRenderEngine.addWidgetToScreen(screen, widget, getVisibleRect(screen),
                        getDisplayMode(screen))
            }
        }
    }

    fun addWidget(widget: IWidget, screen: TargetScreenSurface, rect: Rect, displayMode: DisplayMode) {
        LivingLog.logException(TAG6, "addWidget $widget, $screen $rect, $displayMode", Exception("log"));
        widget.setState(getZOrder2())
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                widgets.add(widget);
                VideoRenderEngine.addWidgetToScreen(screen, widget, rect, displayMode)
            }
        }
    }

    fun removeWidget(widget: IWidget, removeSelf: Boolean = true) {
        LivingLog.logException(TAG6, "removeWidget $widget, $removeSelf", Exception("log"));
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                // With removeSelf false, the child stays in the set and removeWidgetNow is told
                // so.
                if (removeSelf) {
                    widgets.remove(widget);
                }
                VideoRenderEngine.removeWidgetNow(widget, removeSelf) {}
            }
        }
    }

    fun removeAllWidget(removeSelf: Boolean = true) {
        LivingLog.logException(TAG6, "removeAllWidget $removeSelf", Exception("log"));
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                // Snapshot with the same comparator, so the set can be cleared before the loop
                // walks the copy.
                val temp = TreeSet(widgets)
                if (removeSelf) {
                    widgets.clear()
                }
                for (it in temp) {
                    VideoRenderEngine.removeWidgetNow(it, removeSelf) {}
                }
            }
        }
    }

    override fun getSurfaces(): Array<SourceBaseSurface?>? {
        val objs = widgets.toTypedArray()
        val len = widgets.size;
        // Index 0 holds the lowest z-order child; an entry is null where a child has no surface.
        val surfaces = arrayOfNulls<SourceBaseSurface>(len)
        for (i in 0 until len) {
            surfaces[i] = objs[i].getSourceSurface();
        }
        return surfaces;
    }

    open fun setActivity2(activity: Activity) {
        itemContainer.setActivity(activity);
    }

    override fun unprepare() {
        // This only queues the removal; the children leave the set when the engine task runs.
        removeAllWidget(true)
        super.unprepare()
    }

    override fun layout(screen: TargetScreenSurface, rect: Rect, displayMode: DisplayMode) {
        // change below widgets' display mode first
        for (it in widgets) {
            VideoRenderEngine.changeWidgetLayoutAndDisplayMode(it, rect, screen, displayMode)
        }

        super.layout(screen, rect, displayMode);
    }

    override fun release() {
        super.release()
    }

    override fun destroy() {
        super.destroy()
        // release the child widgets together with this one
        for (it in widgets) {
            it.release()
        }
    }
}
