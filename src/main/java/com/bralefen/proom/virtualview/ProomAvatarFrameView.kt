/*
 * Shows an avatar frame: a static image plus an optional downloaded frame-by-frame animation, both
 * described by the res JSON and parsed into an AvatarFrame. bindProps, onPropertyChanged and
 * bindJson set the frame. showFrame then loads the image and either replays frames it already
 * holds or requests a download, and the download listener installs an AnimationDrawable. Playback
 * cycles on a main-looper handler: a stop message after one round lasting frameDuration, then a
 * start message after interval seconds. The isIdle flag and a URL check discard late downloads and
 * pending messages after resetAnimation. The layout's visibility listener starts or resets the
 * cycle as the view is shown or hidden.
 */
package com.bralefen.proom.virtualview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.WeakHandler
import com.bralefen.live.layout.bean.AvatarFrame
import com.bralefen.proom.ProomFrameDownloader
import com.bralefen.proom.ProomFrameDownloader.FrameDownloadInfo
import com.bralefen.proom.ProomFrameDownloader.ProomFrameDownloaderListern
import com.bralefen.proom.ProomFrameDownloader.ProomFrameInfo
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.views.ViewVisibleListener
import com.bralefen.proom.views.VisibleConstraintLayout
import com.bralefen.proom.virtualview.props.ProomDyAvatarFrameProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import org.json.JSONObject

/**
 * Implements WeakHandler.IHandler so that the handler's messages come back to handleMessage.
 */
class ProomAvatarFrameView private constructor(
    layoutManager: ProomLayoutManager
) : ProomBaseView<ProomDyAvatarFrameProps>(layoutManager), WeakHandler.IHandler {
    
    /**
     * Inflates the layout and hooks up its visibility listener. Becoming visible while
     * props.visibility is VISIBLE calls showFrame; any other change resets the animation, so the
     * cycle stops when the view leaves the screen.
     */
    @SuppressLint("InflateParams")
    override fun createView(context: Context): View? {
        val content = LayoutInflater.from(context)
            .inflate(R.layout.jd, null, false) as VisibleConstraintLayout
        animationView = content.findViewById<View>(R.id.su) as SimpleDraweeView
        imageView = content.findViewById<View>(R.id.sK) as SimpleDraweeView
        content.setVisibleListener(object : ViewVisibleListener {

            override fun onVisibleChanged(isVisible: Boolean) {
                if (isVisible && props.visibility == View.VISIBLE) {
                    showFrame()
                } else {
                    resetAnimation()
                }
            }
        })
        return content
    }

    /**
     * Hides both image views and parses res only when it is non-empty. Nothing is shown yet;
     * display waits for the visibility listener or a later update.
     */
    override fun bindProps(context: Context, props: ProomDyAvatarFrameProps, parent: ProomViewGroup<*>?) {
        imageView?.visibility = View.GONE
        animationView?.visibility = View.GONE
        if(!TextUtils.isEmpty(props.res)) {
            avatarFrame = JSONUtils.fromJson(AvatarFrame::class.java, props.res)
        }
    }


    /**
     * A hidden view does nothing here. With a blank animation URL only the static image is shown.
     * If frameInfo already holds frames for the same URL, playback restarts without a new
     * download.
     */
    fun showFrame() {
        if (this.view?.isShown == false)
            return
        if (avatarFrame == null) return
        avatarFrame?.image?.let {
            imageView?.visibility = View.VISIBLE
            FrescoImageLoader.getInstance().loadImage(imageView, it)
        }
        if (TextUtils.isEmpty(avatarFrame?.animation)) {
            return
        }
        // Cleared so that the download callback below is accepted; resetAnimation sets it back to
        // true to cancel that callback.
        isIdle = false
        if (frameInfo != null && TextUtils.equals(
                avatarFrame?.animation,
                frameInfo?.url
            )
        ) {
            startAnimation()
            return
        }
        val proomFrameDownloaderListern = object : ProomFrameDownloaderListern {
            override fun onLoadSucceeded(frameInfo: ProomFrameInfo) {
                Log.i(TAG, "${props.id}, 播放动态图")
                // Drops the result if the view was reset in the meantime or the frame has since
                // changed to another URL, so a slow download cannot replace a newer frame.
                if (isIdle || !TextUtils.equals(frameInfo.url, avatarFrame?.animation)) return
                this@ProomAvatarFrameView.frameInfo = frameInfo
                this@ProomAvatarFrameView.apply(
                    this@ProomAvatarFrameView.frameInfo?.alwaysShowStatic ?: false,
                    this@ProomAvatarFrameView.frameInfo
                )
                // If the view is not on screen, playback waits for a later showFrame, which can
                // reuse this frameInfo without downloading again.
                if (view?.isShown == true) {
                    startAnimation()
                }
            }

            override fun onLoadFailed() {
                resetAnimation()
            }
        }
        // Requests frames sized to the layout's width and height, using 0 when the layout bean is
        // null.
        ProomFrameDownloader.getInstance()
            .download(
                FrameDownloadInfo(
                    props.layoutBean?.width ?: 0,
                    props.layoutBean?.height ?: 0,
                    avatarFrame?.animation,
                    true
                ), proomFrameDownloaderListern
            )
    }


    /**
     * alwaysShowStatic keeps the static image visible beneath the animation. The duration reads
     * the field, not the parameter, so the field must be set first.
     */
    private fun apply(alwaysShowStatic: Boolean, frameInfo: ProomFrameInfo?) {
        if (frameInfo == null) {
            return
        }
        imageView?.visibility = if (alwaysShowStatic) View.VISIBLE else View.GONE
        animationDrawable = frameInfo.toAnimationDrawable()
        if (animationDrawable == null) {
            return
        }
        animationView?.visibility = View.VISIBLE
        animationView?.setImageDrawable(animationDrawable)
        // Example: 20 frames with frameDuration 50 and singleLoop 2 give 2000, which is used as
        // the delay in milliseconds before the stop message.
        frameDuration = (animationDrawable!!.numberOfFrames * this.frameInfo!!.frameDuration * this.frameInfo!!.singleLoop).toLong()
    }

    /**
     * Starts the drawable only if it is not already running, then schedules the stop after
     * frameDuration. Clearing both message types first leaves a single pending step in the cycle.
     */
    private fun startAnimation() {
        if (animationDrawable == null) {
            return
        }
        if (!animationDrawable?.isRunning!!) {
            animationDrawable?.start() ?: return
        }
        handler.removeMessages(MSG_START_ANIMATION)
        handler.removeMessages(MSG_STOP_ANIMATION)
        handler.sendEmptyMessageDelayed(
            MSG_STOP_ANIMATION,
            frameDuration
        )
    }

    /**
     * Cancels pending cycle steps, then stops and hides the animation. It marks the view idle so
     * that late callbacks and messages are ignored, and drops frameInfo so the next showFrame
     * downloads again. The static image and avatarFrame are kept.
     */
    fun resetAnimation() {
        handler.removeMessages(MSG_START_ANIMATION)
        handler.removeMessages(MSG_STOP_ANIMATION)
        animationDrawable?.stop()
        animationView?.visibility = View.GONE
        isIdle = true
        frameInfo = null
    }


    // Start and stop messages alternate: play one round, then show the static image for the interval.
    override fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        // Messages that arrive after resetAnimation are dropped here.
        if (isIdle) {
            return
        }
        when (msg.what) {
            // Shows the animation again, keeps the static image only when alwaysShowStatic is set,
            // then schedules the next stop.
            MSG_START_ANIMATION -> {
                if (frameInfo == null) return
                if (frameInfo?.frames == null) return
                animationView?.visibility = View.VISIBLE
                imageView?.visibility =
                    if (frameInfo!!.alwaysShowStatic) View.VISIBLE else View.GONE
                animationDrawable?.start()
                handler.removeMessages(MSG_START_ANIMATION)
                handler.removeMessages(MSG_STOP_ANIMATION)
                handler.sendEmptyMessageDelayed(
                    MSG_STOP_ANIMATION,
                    frameDuration
                )
            }
            // Hides the animation, shows the static image and waits interval seconds; an interval
            // of 3 gives a 3000 ms delay before the restart.
            MSG_STOP_ANIMATION -> {
                animationView?.visibility = View.GONE
                animationDrawable?.stop()
                handler.removeMessages(MSG_START_ANIMATION)
                handler.removeMessages(MSG_STOP_ANIMATION)
                imageView?.visibility = View.VISIBLE
                handler.sendEmptyMessageDelayed(
                    MSG_START_ANIMATION,
                    (frameInfo!!.interval * 1000).toLong()
                )
            }
            else -> {
            }
        }
    }

    /**
     * Also clears the frame, which removes any pending cycle messages from the handler.
     */
    override fun release() {
        super.release()
        clearFrame()
    }

    /**
     * Handles a res update. An empty or unparseable value clears the frame. A frame equal under
     * isSame is left alone, so a running cycle is not restarted. A different frame resets the
     * animation and is shown.
     */
    override fun onPropertyChanged(name: String, value: String?) {
        super.onPropertyChanged(name, value)
        if (TextUtils.equals(name, "res")) {
            // A null value is stored as an empty string.
            props.res = value ?: ""
            if (TextUtils.isEmpty(value)) {
                clearFrame()
                return
            } else {
                val avatarFrame = JSONUtils.fromJson(AvatarFrame::class.java, value)
                if (avatarFrame != null) {
                    if (avatarFrame.isSame(this.avatarFrame)) {
                        return
                    } else {
                        resetAnimation()
                        this.avatarFrame = avatarFrame
                        showFrame()
                    }
                }else{
                    clearFrame()
                }
            }
        }
    }

    /**
     * Unlike resetAnimation, this also drops the parsed frame and the drawable and hides the
     * static image, so nothing is left to show.
     */
    private fun clearFrame() {
        avatarFrame = null
        resetAnimation()
        animationDrawable = null
        imageView?.visibility = View.GONE
    }

    /**
     * When the JSON carries res, applies the same keep, replace or clear rule as
     * onPropertyChanged. Without that key, the current frame stays.
     */
    override fun bindJson(rootView: ProomRootView, pObj: JSONObject) {
        super.bindJson(rootView, pObj)
        if (pObj.has("res")) {
            props.res = pObj.optString("res", "")
            val avatarFrame = JSONUtils.fromJson(AvatarFrame::class.java,  props.res)
            if (avatarFrame != null) {
                if (avatarFrame.isSame(this.avatarFrame)) {
                    return
                } else {
                    resetAnimation()
                    this.avatarFrame = avatarFrame
                    showFrame()
                }
            }else{
                clearFrame()
            }
        }
    }


    /**
     * Frames from the last accepted download. Null means the next showFrame must download them
     * again.
     */
    private var frameInfo: ProomFrameInfo? = null
    /**
     * Length in milliseconds of one played round, set in apply.
     */
    private var frameDuration: Long = 0
    private var animationView: SimpleDraweeView? = null
    private var imageView: SimpleDraweeView? = null
    private var animationDrawable: AnimationDrawable? = null
    private var avatarFrame: AvatarFrame? = null
    /**
     * Main-looper handler that drives the start and stop cycle back into handleMessage.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())
    /**
     * Volatile, so a write from one thread is visible to others. True means stopped, and stale
     * downloads and messages are ignored.
     */
    @Volatile
    private var isIdle = true

    companion object {

        const val TAG = "ProomAvatarFrameView"


        const val KEYFRAME_TYPE = "keyframePro"
        /**
         * The what codes of the two cycle messages handled in handleMessage.
         */
        private const val MSG_START_ANIMATION = 17
        private const val MSG_STOP_ANIMATION = 18

        /**
         * Builds the view, applies its props, then applies the initial data.
         */
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyAvatarFrameProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomAvatarFrameView {
            val avatarFrameView = ProomAvatarFrameView(layoutManager)
            avatarFrameView.initProps(context, props, parent)
            avatarFrameView.applyData(props.data)
            return avatarFrameView
        }
    }
}
