/*
 * Shows a downloaded frame animation in a VisibleSimpleDraweeView, loading it only while the view
 * is on screen and tearing it down otherwise. Visibility events, url changes and JSON binds all
 * lead to the same choice: loadAnimation when shown, reset when not. loadAnimation either resumes
 * cached frames for the same url or asks ProomFrameDownloader for them, and the callback turns
 * them into an AnimationDrawable and starts it. The idle flag and a url check let reset or a url
 * change discard results that arrive late.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.bralefen.proom.ProomFrameDownloader
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.views.ViewVisibleListener
import com.bralefen.proom.views.VisibleSimpleDraweeView
import com.bralefen.proom.virtualview.props.ProomDyFrameProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import org.json.JSONObject

class ProomKeyFrameView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyFrameProps>(manager) {
    private var imageView: VisibleSimpleDraweeView? = null
    private var animation: AnimationDrawable? = null

    /**
     * Volatile so that a write from reset or loadAnimation is seen by the download callback, even
     * if that callback runs on another thread. It is false while a load for the current url is
     * wanted.
     */
    @Volatile
    private var idle: Boolean = true
    /**
     * Frames last accepted for props.url. reset clears this, so the next load downloads again.
     */
    private var frameInfo: ProomFrameDownloader.ProomFrameInfo? = null

    override fun createView(context: Context): View? {
        imageView = VisibleSimpleDraweeView(context).apply {
            setVisibleListener(object : ViewVisibleListener {
                override fun onVisibleChanged(visible: Boolean) {
                    // A props visibility of View.VISIBLE is also required, so a
                    // hidden node never starts loading just because its view is on screen.
                    if (visible && props.visibility == View.VISIBLE) {
                        loadAnimation()
                    } else {
                        reset()
                    }
                }
            })
        }
        return imageView
    }

    override fun bindProps(context: Context, props: ProomDyFrameProps, parent: ProomViewGroup<*>?) {
        // Kept hidden until displayFrames has a drawable, so no empty image shows while frames
        // download.
        imageView?.setVisibility(View.GONE)
    }

    fun loadAnimation() {
        if (TextUtils.isEmpty(props.url)) {
            return
        }
        // Cleared before the cache check and the download, so the callback below does not treat
        // its result as stale.
        idle = false
        // When the same url is already loaded, the existing drawable is resumed instead of
        // downloaded again.
        if (frameInfo != null && TextUtils.equals(props.url, frameInfo?.url)) {
            playIfStopped()
            return
        }
        val listener: ProomFrameDownloader.ProomFrameDownloaderListern = object : ProomFrameDownloader.ProomFrameDownloaderListern {
            override fun onLoadSucceeded(frameInfo: ProomFrameDownloader.ProomFrameInfo) {
                Log.i(TAG, props.id + ", 播放动态图")
                // Drops the result if reset ran since this request or props.url has moved on. For
                // example, a callback for url A that arrives after url was changed to B is
                // ignored.
                if (idle || !TextUtils.equals(frameInfo.url, props.url)) {
                    return
                }
                this@ProomKeyFrameView.frameInfo = frameInfo
                displayFrames(this@ProomKeyFrameView.frameInfo)
                val v = view
                // Frames are attached even when the view is off screen, but playback starts only
                // if the view is shown.
                if (v != null && v.isShown) {
                    playIfStopped()
                }
            }

            override fun onLoadFailed() {
                reset()
            }
        }
        // A missing layout width or height is passed as 0, and a null url as an empty string.
        ProomFrameDownloader.getInstance().download(
                ProomFrameDownloader.FrameDownloadInfo(props.layoutBean?.width ?: 0, props.layoutBean?.height
                ?: 0, props.url ?: "", false), listener)
    }

    private fun displayFrames(info: ProomFrameDownloader.ProomFrameInfo?) {
        if (info == null) {
            return
        }
        animation = info.toAnimationDrawable()
        // A failed conversion leaves animation null, so playIfStopped does nothing and the view
        // keeps its current visibility.
        if (animation == null) {
            return
        }
        imageView?.setVisibility(View.VISIBLE)
        imageView?.setImageDrawable(animation)
    }

    private fun playIfStopped() {
        val animationDrawable = animation ?: return
        // Checking isRunning first avoids restarting a running animation from its first frame.
        if (!animationDrawable.isRunning) {
            animationDrawable.start()
        }
    }

    fun reset() {
        animation?.stop()
        imageView?.setVisibility(View.GONE)
        // Setting idle makes pending download callbacks ignore their result, and clearing
        // frameInfo forces a new download on the next load.
        idle = true
        frameInfo = null
    }

    override fun recycle() {
        super.recycle()
        reset()
    }

    override fun onPropertyChanged(property: String, value: String?) {
        super.onPropertyChanged(property, value)
        when (property) {
            "url" -> if (value != null && !TextUtils.equals(props.url, value)) {
                props.url = value
                if (view?.isShown == true) {
                    loadAnimation()
                } else {
                    reset()
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun bindJson(rootView: ProomRootView, pObj: JSONObject) {
        super.bindJson(rootView, pObj)
        var needFrames = false
        if (pObj.has("url")) {
            val url = pObj.optString("url", "")
            props.url = url
            needFrames = true
        }
        // A bound url is loaded at once if the view is shown. Otherwise state is reset and loading
        // waits for a visibility event.
        if (needFrames) {
            if (view?.isShown == true) {
                loadAnimation()
            } else {
                reset()
            }
        }
    }

    override fun onVisibilityChanged() {
        if (view?.isShown == true) {
            loadAnimation()
        } else {
            reset()
        }
    }

    companion object {


        const val TYPE_KEYFRAME: String = "keyframe"
        const val TAG: String = "ProomKeyFrameView"

        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyFrameProps, parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomKeyFrameView {
            val keyFrameView = ProomKeyFrameView(layoutManager)
            // initProps runs before applyData, the same order used in ProomLabelView.create.
            keyFrameView.initProps(context, props, parent)
            keyFrameView.applyData(props.data)
            return keyFrameView
        }
    }
}
