/*
 * Floating card for a minimized watch session: it shows the anchor's avatar, name and room id, and
 * spins the avatar while the manager reports isMinimized. While attached to a window it registers
 * itself as the manager's widget, and it clears that reference and stops spinning on detach.
 * bindInfo fills the labels and makes the card visible. A click on the view wired in initViews
 * hides the card and ends the minimized session.
 */
package com.bralefen.detail.minimize

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.CustomBaseView
import com.bralefen.detail.WatchesListActivity
import com.nineoldandroids.animation.ObjectAnimator
import com.nineoldandroids.animation.ValueAnimator

class WatchesMinimizeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CustomBaseView(context, attrs), View.OnClickListener,
    WatchesMinimizeManager.WatchesMinimizeWidget {
    override fun getLayoutId(): Int {
        return R.layout.lU
    }

    private var avatarView: SimpleDraweeView? = null
    private var anchorNameView: TextView? = null
    private var roomIdView: TextView? = null
    private var rotateAnimator: ObjectAnimator? = null

    override fun initViews() {
        avatarView = findViewById(R.id.bI)
        anchorNameView = findViewById(R.id.Vi)
        roomIdView = findViewById(R.id.TW)
        findViewById<View>(R.id.ss).setOnClickListener(this)
        // With one target value the avatar turns to 360 degrees; together with the linear
        // interpolator, 3000 ms duration and infinite repeat, that is one steady turn every three
        // seconds.
        rotateAnimator = ObjectAnimator.ofFloat(avatarView, "rotation", 360.0f)
        val interpolator = LinearInterpolator()
        rotateAnimator?.setInterpolator(interpolator)
        rotateAnimator?.setDuration((3 * 1000).toLong())
        rotateAnimator?.setRepeatCount(ValueAnimator.INFINITE)
    }

    fun bindInfo(info: WatchesMinimizeInfo) {
        FrescoImageLoader.getInstance().loadImage(avatarView, info.avatar)
        // The room-id label shows the relativeId field.
        roomIdView?.text = "直播间ID：${info.relativeId}"
        anchorNameView?.text = info.anchorName
        // Rotation is synced with the manager's flag before the card becomes visible.
        refresh()
        visibility = View.VISIBLE
    }

    /**
     * Spins while isMinimized is true and stops otherwise, so calling it again after a state
     * change keeps the animation in step.
     */
    override fun refresh() {
        if (WatchesMinimizeManager.instance.isMinimized) {
            setRotating(true)
        } else {
            setRotating(false)
        }
    }

    private fun setRotating(rotating: Boolean) {
        if (rotating) {
            startRotation()
        } else {
            pauseRotation()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ss -> {
                // The card is hidden before quitMinimize resets the manager, including its
                // isMinimized flag.
                visibility = View.GONE
                WatchesMinimizeManager.instance.quitMinimize()
            }
            R.id.Lm -> {
                openWatchList()
            }
        }
    }

    fun openWatchList() {
        val relateId = WatchesMinimizeManager.instance.info?.relativeId
        // relativeId comes from the manager's info and is null once quitMinimize has run.
        WatchesListActivity.WatchIntent.start(
            context,
            relateId,
            "",
            true,
            false
        )
    }

    /**
     * Returns early when nothing runs; cancel stops the infinite repeat.
     */
    fun pauseRotation() {
        if (!rotateAnimator?.isRunning()!!) {
            return
        }
        rotateAnimator?.cancel()
    }

    private fun startRotation() {
        // Skipping a running animator keeps repeated refresh calls from bindInfo and onResume from
        // restarting the spin.
        if (rotateAnimator!!.isRunning()) {
            return
        }
        rotateAnimator?.start()
    }

    override fun onResume() {
        // Hidden cards are not refreshed, so resuming does not restart rotation for a card that is
        // gone.
        if (isVisibleNow()) {
            refresh()
        }
    }

    fun isVisibleNow(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WatchesMinimizeManager.instance.widget = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator so it does not keep running for a view that is off screen.
        pauseRotation()
        val instance = WatchesMinimizeManager.instance
        instance.widget = null
    }

    override fun dismissView() {
        visibility = View.GONE
    }

    override fun hideView() {
        visibility = View.GONE
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }
}
