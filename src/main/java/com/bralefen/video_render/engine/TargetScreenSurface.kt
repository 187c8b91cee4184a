/*
 * Lays out widgets on one screen surface and mirrors them onto the live and local video surfaces
 * when displayEnabled is set. addWidget prepares a widget's source surface if needed, attaches a
 * render on each target, sets the viewports, reorders z and binds the widget to this screen.
 * renewSurface rebuilds a widget's renders while keeping the old viewport, visibility and display
 * mode. The screen size is cached in mSurfaceWidth and mSurfaceHeight, and onSurfaceSizeChanged
 * re-lays out widgets so that each keeps its distance from the bottom edge.
 */
package com.bralefen.video_render.engine

import android.graphics.Rect
import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.VideoRenderEngine.toAppDisplayMode
import com.bralefen.video_render.engine.VideoRenderEngine.toDisplayMode
import com.bralefen.video_render.widget.IWidget
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.SourceBaseSurface
import java.util.TreeSet

class TargetScreenSurface(var name: String) : TargetBaseSurface() {

	/**
	 * Fixed at construction, so assigning name later does not change the tag or toString.
	 */
	val logTag = "TargetScreen-$name"

	var surface: BaseSurface? = null
		set(value) {
			field = value
			value?.setBackgroundColor(0f, 0f, 0f, 0.00000001f)
		}
	var tag: Any? = null

	/**
	 * -1 means not read yet; the width and height getters fill these lazily, and after that only
	 * onSurfaceSizeChanged replaces them.
	 */
	private var mSurfaceWidth = -1
	private var mSurfaceHeight = -1

	var displayEnabled = false

	override val baseSurface: BaseSurface?
		get() {
			return surface
		}

	private fun attachWidgetToTarget(
		sourceSurface: SourceBaseSurface,
		targetSurface: BaseSurface?,
		widget: IWidget
	) {
		// Does nothing when the target is null or the source already has a render on it, so
		// repeated calls never add a second render; widget.isPaused is passed to the new render.
		val target: BaseSurface = targetSurface ?: return
		if (sourceSurface.getTargetRender(target) == null) {
			VideoRenderEngine.baseGlRenderer.addBaseRender(
				sourceSurface, target, widget.isPaused
			)
		}
	}

	private fun setWidgetViewport(
		widget: IWidget,
		sourceSurface: SourceBaseSurface,
		rect: Rect,
		displayMode: DisplayMode
	) {
		sourceSurface.setViewportOnTarget(
			surface,
			toDisplayMode(displayMode),
			rect.left,
			rect.top,
			rect.width(),
			rect.height()
		)
		// The live copy maps screen pixels into video pixels. Example: screen 1080x2400, video
		// 720x1280 gives scaleW 1.5 and scaleH 1.875. Rect (0,0,1080,1200) in FIT mode has
		// 1200/1.875 = 640 < 1280, so the height uses scaleW: 1200/1.5+0.5 gives 800. In any other
		// mode the height uses scaleH and gives 640.
		if (displayEnabled) {
			if (widget.isActive) {
				if (widget.isReady) {
					val screenW = width
					val screenH = height
					val videoW = VideoRenderEngine.videoWidth
					val videoH = VideoRenderEngine.videoHeight
					val scaleW = screenW / videoW.toFloat()
					val scaleH = screenH / videoH.toFloat()
					val fixScale =
						if (displayMode == DisplayMode.FIT && rect.bottom / scaleH < videoH) scaleW else scaleH
					sourceSurface.setViewportOnTarget(
						VideoRenderEngine.baseGlRenderer.liveBaseSurface,
						toDisplayMode(displayMode),
						(rect.left / scaleW).toInt(),
						(rect.top / scaleH).toInt(),
						(rect.width() / scaleW + 0.5f).toInt(),
						(rect.height() / fixScale + 0.5f).toInt()
					)
				} else {
					// A widget that is not ready is stretched over the whole video frame instead.
					sourceSurface.setViewportOnTarget(
						VideoRenderEngine.baseGlRenderer.liveBaseSurface,
						toDisplayMode(displayMode),
						0, 0, VideoRenderEngine.videoWidth, VideoRenderEngine.videoHeight
					)
				}
			}

			if (widget.isVisible) {
				val screenW = width
				val screenH = height
				// The local copy picks its video dimensions by this screen's orientation; portrait
				// means narrower than tall.
				val portrait = screenW < screenH
				val videoW = VideoRenderEngine.getLiveDimension(portrait)
				val videoH = VideoRenderEngine.getOtherLiveDimension(portrait)
				val scaleW = screenW / videoW.toFloat()
				val scaleH = screenH / videoH.toFloat()
				val fixScale =
					if (displayMode == DisplayMode.FIT && rect.bottom / scaleH < videoH) scaleW else scaleH
				sourceSurface.setViewportOnTarget(
					VideoRenderEngine.baseGlRenderer.localBaseSurface,
					toDisplayMode(displayMode),
					(rect.left / scaleW).toInt(),
					(rect.top / scaleH).toInt(),
					(rect.width() / scaleW + 0.5f).toInt(),
					(rect.height() / fixScale + 0.5f).toInt()
				)
			}
		}

		// The widget receives the rect adjusted by alignRectBottomAlt for this screen's height,
		// not the raw rect.
		val alignedRect = VideoRenderEngine.alignRectBottomAlt(rect, height)
		widget.layout(this, alignedRect, displayMode)
	}

	override fun processZorder() {
		LivingLog.writeLog(logTag, "processZorder------------begin")
		for (w in widgets) {
			LivingLog.writeLog(
				logTag,
				"processZorder zoder=${w.priority} sub=${w.zOrder} $w"
			)
			// Unlike the live and small-video surfaces, every widget with a source surface is
			// raised here, whatever its active or visible state.
			w.sourceSurface?.run {
				setZOrderAtTheTopOfTarget(this@TargetScreenSurface.surface)
			}
		}
		LivingLog.writeLog(logTag, "processZorder------------end")
	}

	/**
	 * renewSurface 专门用于对 widget 渲染的 surface 和 target surface 进行清空以及 layout rect 更新
	 */
	fun renewSurface(widget: IWidget, forceCreateRender: Boolean): Boolean {

		// TreeSet.contains compares with widgetComparator, so a widget whose priority or zOrder
		// has changed in place may not be found.
		if (!widgets.contains(widget)) {
			LivingLog.logVerboseTagged(
				logTag,
				"renewSurface $widget  not in mWidgets=$widgets mWidgets.size=${widgets.size}"
			)
			return false
		}

		val sourceSurface = widget.sourceSurface

		if (sourceSurface == null) {
			Log.e(logTag, "renewSurface $widget  getSurface=null $this")
		}

		var oldTargetRender: BaseRender? = null
		var renderVisible = true

		val renderRect: Rect = if (sourceSurface != null) {

			try {
				oldTargetRender = sourceSurface.getTargetRender(surface)
			} catch (e: Exception) {
				// 获取失败时按没有旧 render 处理
			}

			// Visibility is captured from the old render before widget.release(). With
			// forceCreateRender the widget is neither released nor prepared again, only
			// re-attached.
			if (!forceCreateRender) {
				renderVisible = oldTargetRender?.isVisible ?: true
				widget.release()
			}

			// The old viewport becomes a rect; for example, x 10, y 20, w 100, h 50 gives
			// Rect(10,20,110,70).
			oldTargetRender?.let {
				Rect(
					it.viewportX,
					it.viewportY,
					it.viewportX + it.viewportWidth,
					it.viewportY + it.viewportHeight
				)
			} ?: Rect()
		} else {
			Rect()
		}

		if (!forceCreateRender) {
			val create = widget.prepare()
			LivingLog.logVerboseTagged(logTag, "$widget create = $create")
			if (!create) {
				return false
			}
		}

		val surface = widget.sourceSurface

		if (surface != null) {
			LivingLog.logVerboseTagged(logTag, "addWidget $widget addBaseRender $surface")
			attachWidgetToTarget(surface, this.surface, widget)
			surface.setVisibleOnTarget(this.surface, renderVisible)
			if (displayEnabled) {
				if (widget.isActive) {
					attachWidgetToTarget(
						surface,
						VideoRenderEngine.baseGlRenderer.liveBaseSurface, widget
					)
				}
				if (widget.isVisible) {
					attachWidgetToTarget(
						surface,
						VideoRenderEngine.baseGlRenderer.localBaseSurface,
						widget
					)
				}
			}
			// The viewport is reapplied only when an old render existed; otherwise the new render
			// keeps whatever viewport it was created with.
			oldTargetRender?.let {
				val dm = it.getDisplayMode()
				setWidgetViewport(
					widget,
					surface,
					renderRect,
					toAppDisplayMode(dm)
				)
			}
			processZorder()
			return true
		}
		return false
	}

	fun addWidget(widget: IWidget, rect: Rect, displayMode: DisplayMode) {
		LivingLog.logVerboseTagged(
			logTag,
			"addWidget $widget $rect $displayMode  -- $widgets"
		)

		// An already added widget with a source surface only has its viewport updated; it is not
		// re-attached, reordered or bound again.
		if (widgets.contains(widget)) {
			val sourceSurface = widget.sourceSurface
			if (sourceSurface != null) {
				setWidgetViewport(widget, sourceSurface, rect, displayMode)
				return
			}
		} else {
			widgets.add(widget)
		}

		var surface = widget.sourceSurface
		if (surface == null) {
			// If prepare fails, the widget is left in widgets but is neither attached nor bound to
			// this screen.
			val create = widget.prepare()
			if (!create) {
				return
			} else {
				surface = widget.sourceSurface ?: return
			}
		}

		LivingLog.logVerboseTagged(
			logTag,
			"addWidget $widget addBaseRender $surface"
		)
		// Renders are attached to every target before the viewports are set, and z-order is
		// processed once the whole set is in place.
		attachWidgetToTarget(surface, this.surface, widget)
		if (displayEnabled) {
			if (widget.isActive) {
				attachWidgetToTarget(
					surface,
					VideoRenderEngine.baseGlRenderer.liveBaseSurface, widget
				)
			}
			if (widget.isVisible) {
				attachWidgetToTarget(
					surface, VideoRenderEngine.baseGlRenderer.localBaseSurface,
						widget
				)
			}
		}
		setWidgetViewport(widget, surface, rect, displayMode)
		processZorder()
		widget.bindScreen(this)
	}

	fun changeWidgetLayout(widget: IWidget, rect: Rect, displayMode: DisplayMode) {
		if (!widgets.contains(widget)) {
			LivingLog.logVerboseTagged(
				logTag,
				"changeWidgetLayout $widget $rect $displayMode  not in $this"
			)
			return
		}
		widget.sourceSurface?.run {
			LivingLog.logVerboseTagged(
				logTag,
				"changeWidgetLayout $widget $rect $displayMode $this"
			)
			setWidgetViewport(widget, this, rect, displayMode)
		}
	}

	/**
	 * Returns 0 with no surface, otherwise the cached width, at least 1, so the divisions in
	 * setWidgetViewport never divide by zero.
	 */
	val width: Int
		get() {
			return if (surface == null) {
				Log.e(logTag, "getWidth screenSurface == null", Exception("error"))
				0
			} else {
				if (mSurfaceWidth < 0) mSurfaceWidth = surface!!.surfaceWidth
				if (mSurfaceWidth < 0) Log.e(
					logTag,
					"getWidth=$mSurfaceWidth",
					Exception("error")
				)
				mSurfaceWidth.coerceAtLeast(1)
			}
		}

	val height: Int
		get() {
			return if (surface == null) {
				Log.e(logTag, "getWidth screenSurface == null", Exception("error"))
				0
			} else {
				if (mSurfaceHeight < 0) mSurfaceHeight = surface!!.surfaceHeight
				if (mSurfaceHeight < 0) Log.e(
					logTag,
					"getHeight=$mSurfaceHeight",
					Exception("error")
				)
				mSurfaceHeight.coerceAtLeast(1)
			}
		}

	val bounds: Rect
		get() = Rect(0, 0, width, height)

	override fun toString(): String {
		return logTag
	}

	fun removeWidget(widget: IWidget, clearAndDestory: Boolean) {
		// Logged with an Exception so the caller's stack trace appears in the log.
		LivingLog.logException(
			logTag,
			"removeWidget $clearAndDestory $widget -- $widgets",
			Exception("log")
		)
		if (!widgets.contains(widget)) {
			LivingLog.writeLog(logTag, "removeWidget not exist. return")
			return
		}
		// When destroying, unprepare runs before the widget leaves the set, and release and
		// destroy run after.
		if (clearAndDestory) {
			widget.unprepare()
		}
		widgets.remove(widget)
		if (clearAndDestory) {
			widget.release()
			widget.destroy()
		} else {
			// Without destroying, only the renders that target this screen surface are released,
			// for the source surface and each of widget.surfaces, so the widget itself stays
			// usable.
			val surface = widget.sourceSurface
			LivingLog.writeLog(logTag, "removeWidget $clearAndDestory $surface ")
			surface?.getTargetRender(this.surface)?.release()

			widget.surfaces?.forEach {
				it?.getTargetRender(this.surface)?.release()
			}
		}

		if (widgets.isEmpty()) {
			redrawScreen()
		}
	}

	fun removeAllWidgets(clearAndDestroy: Boolean) {
		LivingLog.writeLog(logTag, "removeAllWidget $clearAndDestroy")
		// Iterates over a copy, because removeWidget removes from widgets while the loop runs.
		val list = TreeSet(widgets)
		for (widget in list) {
			removeWidget(widget, clearAndDestroy)
			if (clearAndDestroy) {
				if (widget.isVisible) {
					// These removals use the other surfaces' comparators, like every TreeSet
					// removal.
					VideoRenderEngine.smallVideoSurface.widgets.remove(widget)
				}
				if (widget.isActive) {
					VideoRenderEngine.liveSurface.widgets.remove(widget)
				}
			}
		}
		// Always posts a redraw, even if removeWidget has already posted one when the set became
		// empty.
		redrawScreen()
	}

	fun redrawScreen() {
		VideoRenderEngine.handler.post {
			VideoRenderEngine.baseGlRenderer.drawScreenBaseSurfaceWithBackgroundColor(tag)
		}
	}

	fun onSurfaceSizeChanged(newWidth: Int, newHeight: Int) {
		LivingLog.writeLog(logTag, "onSurfaceSizeChanged $newWidth $newHeight")
		// Zero sizes are ignored, and the cache keeps its previous values.
		if (newWidth == 0 || newHeight == 0) return
		// The height before this change, read before the cache takes the new one.
		val curHeight = height
		mSurfaceWidth = newWidth
		mSurfaceHeight = newHeight
		VideoRenderEngine.runInRenderThread {
			for (widget in widgets) {
				// A widget whose onTouchEvent returns true stops the loop, and the remaining
				// widgets are not re-laid out.
				if (widget.onTouchEvent(this, newWidth, newHeight)) {
					return@runInRenderThread
				}
				val surface = widget.sourceSurface ?: continue
				val render = surface.getTargetRender(this.surface) ?: continue
				if (render.viewportWidth == 0 || render.viewportHeight == 0) continue
				// This keeps the distance from the viewport top to the bottom edge: old height
				// 1920, new 1080 and viewportY 1500 give top = 1080 - 420 = 660.
				val top = newHeight - (curHeight - render.viewportY)
				val rect = Rect(
					render.viewportX,
					top,
					render.viewportX + render.viewportWidth,
					top + render.viewportHeight
				)
				setWidgetViewport(
					widget,
					surface,
					rect,
					toAppDisplayMode(render.getDisplayMode())
				)
			}
		}
	}

	fun refreshWidgetOwners() {
		val self = this
		for (widget in widgets) {
			// Rebinds every widget currently in the set to this screen.
			widget.bindScreen(self)
		}
	}
}
