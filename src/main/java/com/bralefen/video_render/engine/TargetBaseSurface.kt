/*
 * Manages the widgets drawn on a target surface in a TreeSet, and an optional gradient background
 * on that surface. Work that touches renders is queued with VideoRenderEngine.runInRenderThread.
 * Subclasses supply the surface and processZorder, which onWidgetZorderChanged calls after
 * re-sorting the set.
 */
package com.bralefen.video_render.engine

import com.bralefen.video_render.widget.IWidget
import com.bribenor.BackgroundBaseRender
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import java.util.TreeSet

abstract class TargetBaseSurface {
	abstract val baseSurface: BaseSurface?

	private object WidgetComparator : Comparator<IWidget> {
		override fun compare(rhs: IWidget, lhs: IWidget): Int {
			// Sorts ascending by priority, then zOrder, then hashCode; when all three match it
			// returns 0, so the TreeSet keeps only the first of those widgets.
			return if (rhs.priority == lhs.priority) if (rhs.zOrder == lhs.zOrder) rhs.hashCode().compareTo(lhs.hashCode()) else rhs.zOrder.compareTo(lhs.zOrder) else rhs.priority.compareTo(lhs.priority)
		}
	}

	val widgetComparator: Comparator<IWidget> = WidgetComparator

	val widgets: TreeSet<IWidget> = TreeSet(widgetComparator)

	var backgroundRender: BackgroundBaseRender? = null

	fun setBackgroundGradient(colors: IntArray, pointsAndColors: FloatArray) =
		VideoRenderEngine.runInRenderThread {
			// The old render is released first, so at most one background render is held; if
			// baseSurface is null the field stays null.
			releaseBackgroundRender()
			baseSurface?.let {
				backgroundRender =
					(VideoRenderEngine.baseGlRenderer.addBaseRender(
						BackgroundBaseRender(pointsAndColors),
						it, false)
							as BackgroundBaseRender?)
						.apply {
							this?.let { bgRender ->
								it.setSourceRenderZOrderAtTheBottom(bgRender)
								if (it.surfaceWidth > 0 && it.surfaceHeight > 0) {
									bgRender.setViewport(
										BaseRender.DisplayMode.FULL,
										0, 0,
										it.surfaceWidth, it.surfaceHeight
									)
								}
							}
						}
			}
		}

	private fun releaseBackgroundRender() {
		backgroundRender?.release()
		backgroundRender = null
	}

	fun removeBackgroundGradient() =
		VideoRenderEngine.runInRenderThread(::releaseBackgroundRender)


	/**
	 * Matches on hashCode by a linear scan rather than the TreeSet lookup, so a widget whose
	 * priority or zOrder changed after insertion is still found.
	 */
	fun containsWidget(widget: IWidget) = widgets.any { it.hashCode() == widget.hashCode() }

	abstract fun processZorder()

	fun onWidgetZorderChanged(widget: IWidget) = VideoRenderEngine.runInRenderThread {
		if (containsWidget(widget)) {
			// A TreeSet does not move elements whose keys change in place, so the set is rebuilt
			// from a fresh sort before processZorder runs.
			val list = widgets.sortedWith(widgetComparator)
			widgets.clear()
			widgets.addAll(list)
			processZorder()
		}
	}
}
