/*
 * Plays one welcome video at a time inside a host activity that pages through items vertically,
 * showing the video's author, description, tag and a blurred cover made from its background image.
 * The host is taken from the activity once it is created. Each selected page pulls that position's
 * item from the host and binds it to the views and the player. Tapping the author area, the bottom
 * bar or the tip, or letting the video play to its end, opens the author's profile and closes the
 * host. A one-time click tip and the guide flags depend on `autoPlay`, which stays on only until a
 * page other than 0 is selected.
 */
package com.bralefen.welcome.video

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.play.BralefenPlayView
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.thread.ThreadUtils
import com.bralefen.views.RoundedImageView

class WelcomeVideoFragment : BaseFragment(), VerticalSwipeContract.Fragment {

    /**
     * Null when the activity does not implement the contract; every use goes through `?.`, so
     * those calls then do nothing.
     */
    var swipeActivity: VerticalSwipeContract.Activity<WelcomeVideo>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity.let {
            // The `is` check also rejects a null activity; the type argument is erased at runtime,
            // hence the unchecked cast.
            if (it is VerticalSwipeContract.Activity<*>) {
                @Suppress("UNCHECKED_CAST")
                swipeActivity = it as VerticalSwipeContract.Activity<WelcomeVideo>
            }
        }
    }

    private var playView: BralefenPlayView? = null

    private var avatarView: RoundedImageView? = null

    private var authorNameView: TextView? = null

    private var authorIdView: TextView? = null

    private var closeView: View? = null

    private var bottomView: View? = null

    private var descView: TextView? = null

    private var tagView: TextView? = null

    private var container: ViewGroup? = null

    private var clickTipView: View? = null

    private var currentPosition: Int = 0

    /**
     * True until the first selection of a page other than 0; it gates the click tip.
     */
    private var autoPlay: Boolean = true


    companion object : View.OnClickListener {
        @JvmStatic
        fun newInstance(): WelcomeVideoFragment {
            return WelcomeVideoFragment()
        }

        /**
         * Sent as the "from" extra when the profile is opened.
         */
        const val PAGE_NAME = "page_welcome_video"

        // no-op
        override fun onClick(v: View?) {
        }
    }

    /**
     * Uses the uid of the currently bound video, which is null if nothing is bound yet, then
     * finishes the host activity so the welcome screen ends once the profile opens.
     */
    private fun openAuthorProfile() {
        val uid = video?.uid
        val intent = Intent(context, ActivityJumpCenter::class.java)
        intent.putExtra("from", PAGE_NAME)
        intent.putExtra("userid", uid)
        context?.startActivity(intent)
        activity?.finish()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playView = view.findViewById(R.id.play_view)
        container = view.findViewById(R.id.video_container)
        playView?.setScaleMode(0)

        playView?.setShowCover(false)
        playView?.apply {
            setOnPlayStateListener(object : AbstractOnPlayStateListener() {
                override fun onRenderStart() {
                    swipeActivity?.reload()

                    // schedule the click tip once, while auto play is still on
                    if (!WelcomeVideoTipManager.isClickTipShown() && autoPlay) {
                        // The flag is stored before the delay, so the tip is scheduled at most
                        // once across launches even if the five seconds never pass.
                        WelcomeVideoTipManager.markClickTipShown()
                        clickTipView?.postDelayed({
                            // Re-read after the delay: a swipe away from page 0 within five
                            // seconds keeps the tip hidden.
                            if (autoPlay) {
                                clickTipView?.visibility = View.VISIBLE
                            }
                        }, 5000L)
                    }
                }

                @SuppressLint("ClickableViewAccessibility")
                override fun onCompletion2() {
                    // Reaching the end of a video leads to the author profile, just as a tap on
                    // the author does.
                    openAuthorProfile()
                }

            })
        }
        // A tap on the video only hides the tip; it does not open the profile.
        playView?.setOnClickListener { clickTipView?.visibility = View.GONE }

        avatarView = view.findViewById(R.id.author_avatar)

        authorNameView = view.findViewById(R.id.author_name)
        authorIdView = view.findViewById(R.id.author_id)


        val authorLayout = view.findViewById<View>(R.id.author_layout)
        closeView = view.findViewById(R.id.close_btn)
        closeView?.setOnClickListener {
            activity?.finish()
        }
        bottomView = view.findViewById(R.id.bottom_layout)
        // The animation runs only if the image's drawable is an `AnimationDrawable`; otherwise the
        // image stays static.
        view.findViewById<View>(R.id.play_anim).also {
            (it as ImageView).apply {
                val absAnim = drawable
                if (absAnim is AnimationDrawable) {
                    absAnim.start()
                }
            }
        }

        descView = view.findViewById(R.id.video_desc)
        tagView = view.findViewById(R.id.video_tag)

        clickTipView = view.findViewById(R.id.click_tip)

        // These three views share `viewClickListener`; the close button has its own handler.
        bindClickListeners(authorLayout, bottomView, clickTipView)
    }

    /**
     * Null views are skipped, so a layout without one of these ids still binds the rest.
     */
    private fun bindClickListeners(vararg views: View?) {
        views.forEach {
            it?.setOnClickListener(viewClickListener)
        }
    }

    private val viewClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            v?:return

            //just one handler, easy.
            openAuthorProfile()
        }
    }

    /**
     * Selecting 0 keeps `autoPlay`; selecting 1 turns it off and dismisses the guide, and going
     * back to 0 leaves it off.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        if (position != 0 && autoPlay) {
            autoPlay = false
            dismissGuide()
        }
        swipeActivity?.apply { bindVideo(getItem(position)) }
    }

    /**
     * Persists both flags, so neither tip is shown on later launches.
     */
    private fun dismissGuide() {
        WelcomeVideoTipManager.markClickTipShown()
        WelcomeVideoTipManager.markGuideShown()
        clickTipView?.visibility=View.GONE
    }

    /**
     * Read by `openAuthorProfile`, by the cover subscriber's token check and by `onResume`.
     */
    private var video: WelcomeVideo? = null

    private fun bindVideo(video: WelcomeVideo) {
        // Set first so that profile taps and late cover results already see the new item.
        this.video = video
        //bind play
        playView?.play(video.videoUrl)

        //bind author
        FrescoImageLoader.getInstance().loadImage(avatarView, video.authorAvatar)

        authorNameView?.text = video.authorName
        // The id is shown with a leading "@" and the tag with a leading "#".
        authorIdView?.text = "@${video.authorId}"

        descView?.apply {
            if (TextUtils.isEmpty(video.videoDesc)) {
                // `INVISIBLE` keeps the view's layout space, so the other views do not move when
                // the description is empty.
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                text = video.videoDesc
            }
        }


        tagView?.apply {
            if (TextUtils.isEmpty(video.videoTag)) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                text = "#${video.videoTag}"
            }
        }

        // The subscriber is keyed by this background URL, so a late result for an earlier item can
        // be told apart.
        FrescoImageLoader.getInstance()
            .prefetchWithSubscriber(video.videoBg, activity, TokenBaseBitmapDataSubscriber(video.videoBg))
    }

    /**
     * `token` is the background URL the image was requested for; failures are ignored, which
     * leaves the cover unchanged.
     */
    inner class TokenBaseBitmapDataSubscriber(val token: String) : BaseBitmapDataSubscriber() {
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            if (bitmap == null || bitmap.isRecycled) return
            // ignore results for a background that is no longer the current one
            if (token != video?.videoBg) {
                return
            }

            // The blur runs in the callback, and only the view update is posted through
            // `ThreadUtils.post`.
            var blurred: Bitmap? = KotlinHelper.blurBitmap(bitmap)

            ThreadUtils.post(object:Runnable {
                override fun run() {
                    playView?.setCoverBitmap(blurred)
                    // Drops the local reference after handing the bitmap to the player.
                    blurred = null
                }
            })
        }
    }

    /**
     * Set on the first pause and never cleared, so every later resume takes the restart branch.
     */
    private var paused = false

    override fun onPause() {
        super.onPause()
        playView?.pause()
        paused = true
    }

    override fun onResume() {
        super.onResume()

        //如果是从别的界面回到此，继续播放
        if (paused) {
            playView?.apply {
                // A paused player resumes where it stopped; otherwise the bound URL is played
                // again, or null if nothing is bound.
                if (isPaused) {
                    resume()
                } else {
                    play(video?.videoUrl)
                }
            }

        }
    }

    /**
     * Empty implementations of every callback, so a listener overrides only the ones it needs.
     */
    abstract class AbstractOnPlayStateListener : BralefenPlayView.OnPlayStateListener {
        override fun onRenderStart() {

        }

        override fun onProgress(position: Int, duration: Int) {

        }

        override fun onPrepared2() {

        }

        override fun onVideoSizeChanged2(width: Int, height: Int) {

        }

        override fun onCompletion2() {

        }

        override fun onError2(what: Int, extra: Int) {

        }

        override fun onSeekComplete2() {

        }

        override fun onBufferingStart2() {

        }

        override fun onBufferingStop2() {

        }

    }

}
