/*
 * Shows a horizontally paging, self-advancing banner strip with a page indicator. setBanners fills
 * the adapter and indicator, then jumps the pager deep into a large virtual index range so the
 * user can swipe both ways. A posted runnable calls advance and reposts itself while loopInterval
 * is positive. Every page change, whether swiped or automatic, goes through the page listener,
 * which maps the virtual position back to a banner index for the indicator and the listener.
 * stopLoop and detaching from the window end the repost chain.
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

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                           defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Used as milliseconds by postDelayed, so 5000 means one advance every 5 seconds.
     */
    private val defaultLoopInterval = 5000   //默认自动轮播的时间
    var viewPager: ViewPager? = null
    var indicator: BannerIndicator? = null
    var adapter: P2PBannerAdapter? = null
    var listener: Listener? = null
        set(listener) {
            // Passing the listener to the adapter is why Listener extends the adapter's Listener
            // type.
            field = listener
            if (adapter != null) {
                adapter!!.setListener(listener)
            }
        }
    var currentIndex: Int = 0 //用于记录当前展示的位置
    var loopInterval: Int = 0 //轮播间隔时间
    var count: Int = 0
    var imageType: ScalingUtils.ScaleType?

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_banner, this, true)
        initViews()
        imageType = ScalingUtils.ScaleType.CENTER_CROP
    }

    /**
     * Reposts itself only while loopInterval is positive, so stopLoop setting it to -1 ends the
     * chain after the current run.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            advance()
            if (handler != null && loopInterval > 0) {
                handler.postDelayed(this, loopInterval.toLong())
            }
        }
    }

    // 初始化控件
    private fun initViews() {
        viewPager = findViewById(R.id.banner_view_pager)
        adapter = P2PBannerAdapter(context)
        if (viewPager != null) {
            viewPager!!.adapter = adapter
        }
        indicator = findViewById(R.id.banner_indicator)
        if (viewPager != null) {
            viewPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Maps the virtual pager position to a banner index, e.g. position 601 with 3
                    // banners gives 601 % 3 = 2.
                    val curPosition = position % indicator!!.count
                    val location = IntArray(2)
                    if (viewPager != null) {
                        viewPager!!.getLocationOnScreen(location)
                    }
                    // The listener is told only when the pager's left edge sits at screen x 0.
                    if (listener != null && location[0] == 0) {
                        var banner: Banner? = null
                        if (adapter != null) {
                            banner = adapter!!.getBanner(curPosition)
                        }
                        if (listener != null) {
                            listener!!.onBannerSelected(banner!!, curPosition)
                        }
                    }
                    if (indicator != null) {
                        indicator!!.setPosition(curPosition)
                    }
                    currentIndex = position
                }
            })
        }
    }

    /**
     * 设置对应的bannerView显示的数据
     * @param banners 轮播对应的数据
     */
    fun setBanners(banners: List<Banner>?, startLooping: Boolean) {
        if (banners == null || banners.size == 0) {
            return
        }

        if (adapter != null) {
            adapter!!.setBanners(banners)
        }
        count = banners.size

        if (indicator != null) {
            indicator!!.setCount(count)
        }

        if (viewPager != null && viewPager!!.currentItem == 0 && indicator != null) {
            indicator!!.setPosition(0)
        }

        // Starting at a multiple of count keeps the first banner shown, e.g. 3 banners give index
        // 600 and 600 % 3 = 0.
        currentIndex = count * 200
        if (viewPager != null) {
            viewPager!!.currentItem = currentIndex
        }

        if (startLooping) {
            startLoop(defaultLoopInterval)
        }
    }

    fun setBanners(banners: List<Banner>?) {
        setBanners(banners, true)
    }

    // 开始轮播
    fun startLoop(triggerSecond: Int) {
        if (triggerSecond <= 0) return

        loopInterval = triggerSecond
        // getHandler is null while the view is not attached; the View's own postDelayed queues the
        // runnable until it is.
        val loopHandler = handler
        if (loopHandler != null) {
            loopHandler.removeCallbacks(loopRunnable)
            loopHandler.postDelayed(loopRunnable, triggerSecond.toLong())
        } else {
            removeCallbacks(loopRunnable)
            postDelayed(loopRunnable, triggerSecond.toLong())
        }
    }

    fun advance() {
        if (viewPager == null || indicator == null || count <= 0) {
            return
        }
        // Keeps currentIndex bounded by jumping back, without animation, to just before the middle
        // index setBanners uses once the top index is reached, e.g. 1202 for 3 banners.
        if (currentIndex == count * 401 - 1) {
            currentIndex = count * 200 - 1
            viewPager!!.setCurrentItem(currentIndex, false)
        }
        currentIndex++
        if (viewPager != null) {
            viewPager!!.currentItem = currentIndex
        }
        // Same mapping as the page listener, e.g. currentIndex 1202 with 3 banners gives indicator
        // position 2.
        val markPosition = currentIndex % count     //赋值给indicator的position
        if (indicator != null) {
            indicator!!.setPosition(markPosition)
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the self-reposting runnable before the view leaves the window.
        stopLoop()
        super.onDetachedFromWindow()
    }

    // 停止轮播
    fun stopLoop() {
        loopInterval = -1
        if (handler != null) {
            handler.removeCallbacks(loopRunnable)
        }
    }


    interface Listener : P2PBannerAdapter.Listener {
        fun onBannerSelected(banner: Banner, position: Int)
    }
}
