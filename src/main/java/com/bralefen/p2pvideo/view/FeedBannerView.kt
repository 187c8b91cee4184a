/*
 * Shows a paged banner carousel with a position indicator. setBanners moves the pager to a large
 * item index, and page indices are mapped back to banners modulo the banner count. loopRunnable
 * calls scrollToNext and reposts itself while loopInterval is positive; stopLoop, also run on
 * detach, sets the interval to -1 to end that cycle. Page selections update the indicator and
 * currentIndex, and notify the listener only when the pager's left edge is at screen x 0.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.facebook.drawee.drawable.ScalingUtils
import com.bralefen.R
import com.bralefen.main.explore.activity.BannerIndicator
import com.bralefen.p2pvideo.bean.Banner

/**
 * banner 轮播控件
 */
class FeedBannerView : RelativeLayout {
    var viewPager: ViewPager? = null
    var indicator: BannerIndicator? = null
    var adapter: P2PBannerAdapter? = null
    var listener: Listener? = null
        set(value) {
            field = value
            // Listener extends P2PBannerAdapter.Listener, so the same object also receives the
            // adapter's callbacks.
            adapter?.setListener(value)

        }
    var count: Int = 0
    /**
     * Holds the raw pager item index, not the banner position.
     */
    var currentIndex = 0
    /**
     * A positive value keeps auto-scroll running; -1 marks it stopped.
     */
    var loopInterval = 0
    private val loopDelay = 5000
    var imageType = ScalingUtils.ScaleType.CENTER_CROP

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attributeSet: AttributeSet?
    ) : this(context, attributeSet, 0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.feed_activity_banner, this, true)
        initViews()
        imageType = ScalingUtils.ScaleType.CENTER_CROP

    }

    private fun initViews() {
        viewPager = findViewById(R.id.banner_view_pager)
        adapter = P2PBannerAdapter(context)
        viewPager?.adapter = adapter
        indicator = findViewById(R.id.banner_indicator)
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Relies on the indicator count that setBanners sets before the pager moves.
                val pos = position % indicator!!.count
                val coo = IntArray(2)
                viewPager?.getLocationOnScreen(coo)
                // coo[0] is the pager's x on screen, so the selection is reported only while it
                // sits flush at the left edge.
                if (listener != null && coo[0] == 0) {
                    // getBanner receives the reduced position, not the raw item index.
                    val banner = adapter?.getBanner(pos) ?: null
                    listener?.onBannerSelected(banner!!, pos)
                }
                indicator?.setPosition(pos)
                currentIndex = position
            }

        })
    }


    fun setBanners(banners: List<Banner>?, autoLoop: Boolean) {
        // Null or empty input leaves the current banners, indicator and loop untouched.
        if (banners == null || banners.size == 0) return
        adapter?.setBanners(banners)
        count = banners.size
        indicator?.setCount(count)
        if (viewPager?.currentItem == 0) {
            indicator?.setPosition(0)
        }
        // With 3 banners the pager starts at item 600, and 600 % 3 = 0 is the first banner.
        // Starting there leaves room to page backwards.
        currentIndex = count * 200
        viewPager?.setCurrentItem(currentIndex)
        if (autoLoop) {
            // Uses the fixed 5000 ms delay, not any earlier loopInterval.
            startLoop(loopDelay)
        }
    }


    fun setBanners(banners: List<Banner>?) {
        setBanners(banners, true)
    }

    /**
     * 按给定间隔开始自动轮播
     */
    fun startLoop(loopInterval: Int) {
        if (loopInterval <= 0) return
        this.loopInterval = loopInterval
        val handler = this.handler
        // Without an attached handler, the view's own postDelayed queues the runnable until
        // attachment.
        if (handler != null) {
            // Removing first prevents two pending runnables when startLoop is called twice.
            handler.removeCallbacks(loopRunnable)
            handler.postDelayed(loopRunnable, loopInterval.toLong())
        } else {
            this.removeCallbacks(loopRunnable)
            this.postDelayed(loopRunnable, loopInterval.toLong())
        }
    }

    private val loopRunnable = object : Runnable {
        override fun run() {
            scrollToNext()
            val handler = this@FeedBannerView.handler
            // Stops reposting once detached or after stopLoop.
            if (handler != null && loopInterval > 0) {
                handler.postDelayed(this, loopInterval.toLong())
            }
        }
    }

    fun scrollToNext() {
        val count = this.count
        if (count <= 0 || viewPager == null || indicator == null) return
        // Keeps the item index bounded; e.g. with 3 banners, reaching 1202 jumps back without
        // animation to 599, so the next item is 600.
        if (currentIndex == count * 401 - 1) {
            currentIndex = count * 200 - 1
            viewPager?.setCurrentItem(currentIndex, false)
        }
        // The local shadows the field until it is stored back at the end.
        val currentIndex = this.currentIndex + 1
        viewPager?.setCurrentItem(currentIndex)
        val pos = currentIndex % count
        indicator?.setPosition(pos)
        this.currentIndex = currentIndex
    }

    override fun onDetachedFromWindow() {
        // Runs before super so no pending scroll fires on a detached view.
        stopLoop()
        super.onDetachedFromWindow()
    }

    fun stopLoop() {
        // Setting -1 first makes a runnable that is already running skip its repost.
        loopInterval = -1
        val handler = this.handler
        if (handler != null) {
            handler.removeCallbacks(loopRunnable)
        }
    }


    /**
     * 页面选中时的监听器
     */
    interface Listener : P2PBannerAdapter.Listener {
        fun onBannerSelected(banner: Banner, position: Int)
    }


}
