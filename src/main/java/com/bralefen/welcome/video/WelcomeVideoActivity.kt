/*
 * Shows a vertical swipe pager of welcome videos from GetWelcomeVideoUseCase, and closes at once
 * when none are returned. The videos list is shared with PageAdapter, so adding to it in onCreate
 * and calling notifyDataSetChanged updates the pages. Each page selection shows loading scrolls
 * and a network delay animation on the current page's loading view and disables dispatch; the
 * first resume shows only the animation. reload hides that view's loading state and enables
 * dispatch again.
 */
package com.bralefen.welcome.video

import android.os.Bundle
import android.support.v4.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.utils.StringUtils
import com.bralefen.view.MyViewPager
import com.bralefen.views.live.LiveLoadingView
import com.lidroid.xutils.util.NetworkUtils

open class WelcomeVideoActivity : VerticalSwipeActivity<Any>() {

    var videos: ArrayList<WelcomeVideo> = ArrayList()

    override fun getItem(position: Int): Any {
        return getVideo(position)
    }

    /**
     * Created with the activity and returned by each createFragment call, so onResume's
     * onPageSelected(0) reaches that same fragment.
     */
    var fragment2 = WelcomeVideoFragment.newInstance()

    open fun getVideo(position: Int): WelcomeVideo {
        return videos[position]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty result finishes the activity and returns before the page listener is added.
        val tmpVideos = GetWelcomeVideoUseCase.getWelcomeVideos()
        if (tmpVideos.isEmpty()) {
            finish()
            return
        } else {
            videos.addAll(tmpVideos)
            pageAdapter?.notifyDataSetChanged()
        }
        getViewPager()?.addOnPageChangeListener(object : MyViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                showLoadingScrolls()
                showNetworkDelayAnim()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Returns early without a pager or adapter; otherwise blocks dispatch until reload and picks
     * the text from NetworkUtils.b, using R.string.tr when it is false and R.string.gv when true.
     */
    private fun showNetworkDelayAnim() {
        if (pageAdapter == null || getViewPager() == null) {
            return
        }
        disableDispatch()
        val view = pageAdapter?.getLoadingView(getViewPager()?.currentItem ?: 0)
        val text = if (!NetworkUtils.b(BaseApplication.getContext())) {
            StringUtils.getString(R.string.tr)
        } else {
            StringUtils.getString(R.string.gv)
        }
        view?.showDelayAnim(text)
    }

    /**
     * Makes onResume select the first page and start the delay animation only once, not on every
     * return to the foreground.
     */
    private var firstResume = true;

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            fragment2.onPageSelected(0)
            // Posting runs the animation on a later pass of the UI thread, after this resume has
            // finished.
            getViewPager()?.post {
                showNetworkDelayAnim()
            }
        }
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Only pager children that are LiveLoadingView instances get the scroll animation; other
     * children are skipped.
     */
    private fun showLoadingScrolls() {
        val count = getViewPager()?.childCount ?: 0
        for (i in 0 until count) {
            val child = getViewPager()?.getChildAt(i)
            if (child is LiveLoadingView) {
                child.showLoadingScroll()
            }
        }
    }

    var pageAdapter: PageAdapter? = null

    override fun createFragment(): Fragment {
        return fragment2
    }

    /**
     * Builds the adapter once over the shared videos list, so later calls return the same
     * instance.
     */
    override fun createPagerAdapter(): PagerAdapter {
        if (pageAdapter == null) {
            pageAdapter = PageAdapter(videos)
            pageAdapter?.setData(videos)
        }
        return pageAdapter!!
    }

    /**
     * With no pager the position is -1 and no loading view is hidden, but dispatch is still
     * re-enabled.
     */
    override fun reload() {
        val pagePosition = getViewPager()?.currentItem ?: -1
        if (pagePosition != -1) {
            pageAdapter?.getLoadingView(pagePosition)?.hideLoading()
        }
        enableDispatch()
    }

    /**
     * Returns the count of loaded videos, e.g. 3 when three were fetched.
     */
    override fun getCurrentPosition(): Int {
        return videos.size
    }
}
