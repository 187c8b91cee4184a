/*
 * Shows a Lottie animation whose JSON is downloaded from props.url, cached on disk and played
 * inside a VisibleLottieAnimationView. createView must run first, because it builds the view and
 * attaches the visibility and end listeners; bindProps then sets looping. loadAndPlay either
 * replays the composition already tied to lastUrl or calls downloadAndLoad, which fetches the
 * file, parses it and sets it on the main thread. The playing flag, lastUrl and props.url are
 * shared by every path and decide whether a call replays, downloads or does nothing.
 */
package com.bralefen.proom.virtualview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.bralefen.network.download.CommonDownloadInfo
import com.bralefen.network.download.MultiDownloadManager
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.views.ViewVisibleListener
import com.bralefen.proom.views.VisibleLottieAnimationView
import com.bralefen.proom.virtualview.props.ProomDyLottieAnimProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.FileUtils
import com.bralefen.utils.MD5Util
import org.json.JSONObject
import java.io.File

open class ProomLottieAnimView(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyLottieAnimProps>(layoutManager) {

    private lateinit var mLottieView: VisibleLottieAnimationView

    /**
     * playing is set by playFromStart and cleared by stopAnimation or the end listener; it keeps
     * playFromStart from restarting a run already in progress.
     */
    private var playing = false
    /**
     * reverse holds props.loop, not a direction: true means the animation repeats without end.
     */
    private var reverse = false
    /**
     * lastUrl names the url whose download was last started. It is set before the download
     * finishes and cleared on failure, so loadAndPlay does not start a second download of the same
     * url.
     */
    private var lastUrl: String? = null
    private var active = false
    private var autoPlay = true

    /**
     * visible mirrors the last on-screen state the view's visibility listener reported.
     */
    var visible = false

    companion object {
        const val TAG = "ProomLottieAnimView"
        const val LOTTIE_DIR = "lottie"
        const val LOTTIE_TYPE = "lottie"

        fun create(mContext: Context, virtualView: ProomLayoutManager, props: ProomDyLottieAnimProps, parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomLottieAnimView {
            val view = ProomLottieAnimView(virtualView)
            view.initProps(mContext, props, parent)
            view.applyData(props.data)
            return view
        }
    }

    fun setAutoPlay(auto: Boolean) {
        this.autoPlay = auto
    }

    override fun createView(context: Context): View? {
        mLottieView = VisibleLottieAnimationView(context)
        // With autoPlay, playback follows on-screen visibility, and only while props.visibility is
        // View.VISIBLE. The visible field is updated even when autoPlay is off.
        mLottieView.setVisibleListener(object :ViewVisibleListener {
            override fun onVisibleChanged(show: Boolean) {
                if (autoPlay) {
                    if (show && props.visibility == View.VISIBLE){
                        loadAndPlay()
                    } else {
                        stopAnimation()
                    }
                }
                visible = show
            }
        })
        mLottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                playing = false
            }
        })
        return mLottieView
    }

    override fun bindProps(context: Context, props: ProomDyLottieAnimProps, parent: ProomViewGroup<*>?) {
        // Example: props.loop true gives a repeat count of -1 (ValueAnimator.INFINITE), and false
        // gives 1, one extra pass. playFromStart later calls loop(reverse), which sets the repeat
        // count again to infinite or zero.
        reverse = props.loop
        mLottieView.setRepeatCount(if (reverse) -1 else 1)
    }

    fun loadAndPlay(){
        // A matching lastUrl means the composition is loaded or its download has started, so the
        // call only restarts playback with whatever composition the view holds now.
        if (TextUtils.equals(lastUrl, props.url)) {
            ThreadUtils.runOnMainThread(Runnable { playFromStart() })
            return
        }
        downloadAndLoad()
    }

    fun show(bShow: Boolean) {
        this.active = bShow
        // show forces the view visible and registers updateListener once, removing it first so
        // repeated calls do not stack copies.
        mLottieView.setVisibility(View.VISIBLE)
        mLottieView.removeUpdateListener(updateListener)
        mLottieView.addAnimatorUpdateListener(updateListener)
        loadAndPlay()
    }

    private val updateListener = object :ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val value: Float = animation.animatedFraction
            // animatedFraction reaches 1 at the end of a pass, so an animation started by show
            // hides the view after that pass and clears active.
            if (value >= 1) {
                mLottieView.setVisibility(View.GONE)
                stopAnimation()
                active = false
            }
        }
    }

    private fun downloadAndLoad() {
        if (TextUtils.isEmpty(props.url)) {
            return
        }

        lastUrl = props.url
        val url = props.url
        if (TextUtils.isEmpty(url)) {
            return
        }

        // Each url maps to one cache file, for example <cache root>/lottie/<md5 of url>.json.
        val savePathFile: String = FileUtils.getCacheRootPath() + File.separator + LOTTIE_DIR + File.separator + MD5Util.md5String(url) + ".json"

        MultiDownloadManager.getInstance().download(
                CommonDownloadInfo(url, savePathFile), object : MultiDownloadManager.MultiDownloadListener {
            override fun onSuccess(s: String?, file: File?) {
                file?.let {
                    val filePath = FileUtils.readFileAsString(file.absolutePath)
                    if (TextUtils.isEmpty(filePath)) {
                        return
                    }
                    // The composition cache key comes from the hash of the JSON text read from the
                    // file, so identical content reuses one cached composition.
                    val cacheName: String = "lottie_cache_" + filePath.hashCode()
                    val listener = object : LottieListener<LottieComposition> {
                        override fun onResult(composition: LottieComposition?) {
                            composition ?: return
                            // The download can finish after this view is destroyed or its url
                            // changed, in which case the result is dropped.
                            if (isDestroyed || !TextUtils.equals(url, props.url)) {
                                return
                            }
                            ThreadUtils.runOnMainThread(Runnable {
                                mLottieView.setComposition(composition)
                                // Playback starts only if the view is on screen now; otherwise it
                                // waits for the visibility listener, onResumed or a later
                                // loadAndPlay.
                                if (mLottieView.isShown) {
                                    playFromStart()
                                }
                            })
                        }
                    }
                    LottieCompositionFactory.fromJsonString(filePath, cacheName).addListener(listener)
                }
            }

            override fun onFailed(s: String?) {
                // lastUrl is cleared only while it still names this url, so the next loadAndPlay
                // retries the download without wiping a newer url.
                if (TextUtils.equals(lastUrl, url)) {
                    lastUrl = null
                }
            }
        })
    }

    private fun playFromStart() {
        // Guards calls that can arrive before createView has built the view, such as a main-thread
        // task queued by loadAndPlay.
        if (!::mLottieView.isInitialized) {
            return
        }
        if (mLottieView.isAnimating || playing) {
            return
        }
        // Rewinding to 0 before playAnimation makes every start replay from the first frame.
        mLottieView.setProgress(0F)
        mLottieView.playAnimation()
        mLottieView.loop(reverse)
        playing = true
    }

    protected fun stopAnimation() {
        if (!playing) {
            return
        }
        if (!mLottieView.isAnimating) {
            return
        }
        // The animation is not cancelled here: with looping off, the current pass runs to its end
        // and the view keeps animating until then.
        mLottieView.loop(false)
        playing = false
    }

    override fun onDetached() {
        super.onDetached()
        stopAnimation()
    }

    override fun onPropertyChanged(key: String, value: String?) {
        super.onPropertyChanged(key, value)
        if (TextUtils.equals(key, "url") && value != null) {
            if (!TextUtils.equals(props.url, value)) {
                props.url = value
                view?.let {
                    if (it.isShown) {
                        loadAndPlay()
                    }
                }
            }
        }
    }

    override fun bindJson(root: ProomRootView, pObj: JSONObject) {
        super.bindJson(root, pObj)
        var update = false
        // Any url key in the JSON, even an unchanged one, stops, cancels and reloads. If the url
        // equals lastUrl, this only replays and starts no new download.
        if (pObj.has("url")) {
            props.url = pObj.optString("url", "")
            update = true
        }
        if (update) {
            stopAnimation()
            if (::mLottieView.isInitialized) {
                mLottieView.cancelAnimation()
            }
            view?.let {
                if (it.isShown) {
                    loadAndPlay()
                }
            }
        }
    }

    override fun onResumed() {
        super.onResumed()
        val view = this.view
        // A resumed view replays only when it is on screen; otherwise a running loop is allowed to
        // finish its pass.
        if (view != null && view.isShown) {
            loadAndPlay()
        } else {
            stopAnimation()
        }
    }
}
