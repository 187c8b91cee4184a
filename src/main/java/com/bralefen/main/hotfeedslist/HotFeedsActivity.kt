/*
 * Shows the hot feeds for one tag in a tabbed pager under a sticky header, with pull-to-refresh, a
 * banner strip and a floating participate image. onCreate wires the views and listeners. onResume
 * starts loadPager while the adapter has no pages, and loadPager joins two fetches before
 * applyFeeds picks the content, empty or error state. Scroll direction, reported by the sticky
 * layout's percent callback or by a list through onScrolled, drives hideFloatButton and
 * showFloatButton, which share animState so each slide starts only from its matching resting
 * state. Fragments read shared data through findSection, which serves the hotFeeds stored by
 * setFeeds.
 */
package com.bralefen.main.hotfeedslist

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.astuetz.PagerSlidingTabStrip
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.main.explore.activity.ActivityView
import com.bralefen.main.view.MainFloatActionMenu
import com.bralefen.profile.me.MeFragmentListener
import com.bralefen.profile.views.NoScrollViewPager
import com.bralefen.profile.views.StickyNavLayout
import com.bralefen.utils.LivingLog
import com.bralefen.views.TopBarView
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.views.listview.header.RefreshHeaderMum4CustomSwipeLayout
import com.reginald.swiperefresh.CustomSwipeRefreshLayout

class HotFeedsActivity : BaseFragmentActivity(), HotFeedsFragment.FragmentListener {

    private var floatMenu: MainFloatActionMenu? = null
    /**
     * animState runs idleState, then stateDown while hiding, then stateUp once hidden, then
     * stateDown while showing, then idleState again. Because stateDown marks both in-flight
     * directions, any hide or show call made during an animation is ignored.
     */
    private var animState = 0
    private val idleState = 0
    private val stateDown = 1
    private val stateUp = 2
    private var topBar: TopBarView? = null
    private var tabStrip: PagerSlidingTabStrip? = null
    private var pageAdapter: HotFeedsPageAdapter? = null
    private var viewPager: NoScrollViewPager? = null
    private var stickyLayout: StickyNavLayout? = null
    private var swipeLayout: CustomSwipeRefreshLayout? = null
    private var videoHeaderView: TextView? = null
    private var headerContainer: View? = null
    private var participateView: ImageView? = null
    /**
     * Set from the settings' quaternary field. The participate click acts only when this URL has
     * the publish prefix.
     */
    private var bannerUrl: String? = null
    private var contentContainer: View? = null
    private var errorView: ViewError? = null
    private var loadingView: ViewLoading? = null
    private var emptyView: ViewEmpty? = null
    private var activityView: ActivityView? = null

    /**
     * How far the participate view slides when hidden. onScrolled and hideFloatButton recompute
     * it, and showFloatButton starts its slide back from the last stored value.
     */
    private var participateOffset = 0
    private var marginBottom = 0
    private var tag = ""
    private var title = ""
    private var category = ""

    private val feedsUseCase = HotFeedsUseCase()
    private val cardSettingsUseCase = HotFeedsCardSettingsUseCase()
    private var cardsSettings: CardsWithSettings? = null
    /**
     * -1 means no percent has been seen yet, so the first callback only records its value and
     * neither hides nor shows.
     */
    private var lastScrollY = -1f

    private var hotFeeds: HotFeeds? = null

    /**
     * For example, tag "music" gives "tag_music", the key for the feeds request.
     */
    private val tagKey: String
        get() = "tag_$tag"

    /**
     * For tag "music" this is "hotfeeds_banner_music", the key for the card-settings request.
     */
    private val bannerKey: String
        get() = "hotfeeds_banner_$tag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_feeds)
        // A missing extra leaves tag as an empty string, so both keys end with an empty suffix.
        tag = intent?.getStringExtra("tag") ?: ""
        if (tag == null) {
            finish()
            return;
        }

        stickyLayout = findViewById(R.id.id_stick)
        stickyLayout?.setOnStickStateChangeListener(object : StickyNavLayout.onStickStateChangeListener {
            override fun onScrollPercentChanged(y: Float) {
                if (y != Float.NaN) {
                    // Direction comes from the change since the last callback: going from 0.2 to
                    // 0.5 hides the float button, going from 0.5 to 0.3 shows it, and an unchanged
                    // value does neither.
                    if (lastScrollY == -1f) {
                        lastScrollY = y
                    }
                    if (y - lastScrollY > 0) {
                        hideFloatButton()
                    } else if (y - lastScrollY < 0) {
                        showFloatButton()
                    }
                    lastScrollY = y
                }
                // Pull-to-refresh works only while the header is fully expanded, at percent
                // exactly 0. At any other percent the layout is disabled and its refresh listener
                // removed as well.
                if (y == 0f) {
                    swipeLayout?.setEnabled(true)
                    swipeLayout?.setOnRefreshListener(refreshListener)
                } else {
                    swipeLayout?.setEnabled(false)
                    swipeLayout?.setOnRefreshListener(null)
                }
            }

            override fun onStickStateChanged(y: Boolean) {
                // The current page's fragment is looked up through the adapter's instantiateItem,
                // and the stick flag reaches it only if it implements MeFragmentListener.
                pageAdapter?.let { adapter ->
                    viewPager?.let { vp ->
                        val fragment = adapter.instantiateItem(vp, vp.currentItem) as Fragment
                        if (fragment is MeFragmentListener) {
                            fragment.setLoadMoreEnabled(y)
                        }
                    }
                }
            }
        })
        topBar = findViewById(R.id.top_bar)
        if (topBar != null) {
            with(topBar!!) {
                // The title shows the raw tag. The share button gets its icon and click handler
                // but stays GONE.
                mCenter.text = this@HotFeedsActivity.tag
                mRight.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.me_header_share_btn_selector,
                    0,
                    0,
                    0
                )
                mRight.setOnClickListener {
                    onShareClick(it)
                }
                mRight.visibility = View.GONE
            }
        }

        pageAdapter = HotFeedsPageAdapter(supportFragmentManager)
        viewPager = findViewById(R.id.id_stickynavlayout_viewpager)
        viewPager?.adapter = pageAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // State 0 is the ViewPager idle state. Swiping is enabled only when the pager is
                // idle and the header is fully expanded. When idle and the header is not fully
                // collapsed (percent < 1), the current page scrolls its list to the top.
                stickyLayout?.let { layout ->
                    pageAdapter?.let { adapter ->
                        viewPager?.let { vp ->
                            LivingLog.debug(
                                "dev_user",
                                "onPageScrollStateChanged-state=$state"
                            )
                            swipeLayout?.setEnabled(state == 0 && stickyLayout?.getScrollPercent() == 0f)
                            if (state == 0 && layout.getScrollPercent() < 1) {
                                val f = adapter.instantiateItem(vp, vp.currentItem)
                                (f as HotFeedsFragment).scrollToTop()
                            }
                        }
                    }
                }
            }
        })
        tabStrip = findViewById(R.id.id_stickynavlayout_indicator)
        tabStrip?.let { tabStrip ->
            tabStrip.setTextColorStateList(R.drawable.tab_text_color_black)
            tabStrip.setDrawIndicator(false)
            tabStrip.setOnPagerTabClickListener(object : PagerSlidingTabStrip.OnPagerTabClickListener {
                override fun a(tabIndex: Int) {
                    pageAdapter?.let { adapter ->
                        viewPager?.let { vp ->
                            stickyLayout?.let { layout ->
                                if (tabIndex == vp.currentItem) {
                                    val f = pageAdapter?.instantiateItem(
                                        vp,
                                        tabIndex
                                    )
                                    (f as HotFeedsFragment).scrollToTop()
                                } else {
                                    if (layout.getScrollPercent() < 1) {
                                        val f = adapter.instantiateItem(vp, tabIndex)
                                        (f as HotFeedsFragment).scrollToTop()
                                    }
                                    vp.setCurrentItem(tabIndex)
                                }
                            }
                        }
                    }
                }
            })
        }

        swipeLayout = findViewById(R.id.swipeLayout)
        // Installs the custom refresh header and refreshListener. The other calls configure the
        // library layout.
        swipeLayout?.let {
            val header = RefreshHeaderMum4CustomSwipeLayout(it.context) as View
            it.setCustomHeadview(header)
            it.b(false)
            it.setRefreshMode(2)
            it.setEnableRefreshingReturnToHeaderTop(true)
            it.setOnRefreshListener(refreshListener)
        }

        videoHeaderView = findViewById(R.id.video_header_view)
        headerContainer = findViewById(R.id.header_container)
        floatMenu = findViewById(R.id.main_bottom_float)

        participateView = findViewById<ImageView>(R.id.participate_view).apply {
            // Clicks forward to the float menu's click only when bannerUrl has the publish prefix.
            // A null URL or any other URL does nothing.
            setOnClickListener {
                val url = bannerUrl
                if (url != null && isPublish3BtnsUrl(url)) {
                    floatMenu?.performClick()
                }
            }
        }

        contentContainer = findViewById(R.id.content_container)
        errorView = findViewById<ViewError>(R.id.view_error)?.apply {
            // Tapping the error view retries: it shows the loading state, then reloads both
            // fetches.
            setOnClickListener {
                showLoadingView()
                loadPager()
            }
        }
        loadingView = findViewById(R.id.view_loading)
        emptyView = findViewById<ViewEmpty>(R.id.view_empty)
        activityView = findViewById(R.id.activity_view)

        // Read once here and added to the view height in every offset calculation.
        marginBottom = resources.getDimensionPixelOffset(R.dimen.video_participate_margin_bottom)
    }

    /**
     * A plain prefix match on a fixed scheme and path.
     */
    private fun isPublish3BtnsUrl(url: String) = url.startsWith("exampleapp://app.example/publish3btns")

    private val refreshListener = object : CustomSwipeRefreshLayout.OnRefreshListener {
        // Returns early when there is no adapter. Otherwise it asks the current page's fragment to
        // reload its list.
        override fun a() {
            val adapter = pageAdapter ?: return
            viewPager?.let { vp ->
                val fragment = adapter.instantiateItem(vp, vp.currentItem)
                (fragment as HotFeedsFragment).refreshList()
            }
        }
    }

    fun refreshSwipe() {
        // Does nothing once the activity is destroyed. Otherwise it acts on the swipe layout only
        // when its c() check passes.
        if (isDestroy) {
            return
        }
        swipeLayout?.let {
            if (it.c()) {
                it.b()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val pageAdapter = pageAdapter
        // Loads only while the adapter has zero pages. After an empty result or an error, setFeeds
        // never ran, so the count stays 0 and every resume fetches again. After pages are filled,
        // resuming does not refetch.
        if (pageAdapter != null && pageAdapter.getCount() == 0) {
            showLoadingView()
            loadPager()
        }
    }

    private fun onShareClick(it: View?) {
        TODO("not implemented")
    }

    /**
     * The two fetches can finish in either order. Count goes 2 to 1 on the first callback and 1 to
     * 0 on the second, and only then does applyFeeds run, with both results, or showError if the
     * feeds failed. A failed card-settings fetch still shows the feeds, without cards.
     */
    private fun loadPager() {
        // Both requests must finish before the page is filled
        var count = 2
        // These locals are captured and shared by both callbacks. Whichever callback brings the
        // count to 0 reads them all.
        var feeds: HotFeeds? = null
        var cardsWithSettings: CardsWithSettings? = null
        var failed = false
        fun onLoaded() {
            if (failed) {
                showError()
            } else {
                applyFeeds(feeds, cardsWithSettings)
            }
        }
        feedsUseCase(HotFeedsParams(tagKey)) { result ->
            count--
            result.either({ failed = true }, { feeds = it })
            if (count == 0) {
                onLoaded()
            }
        }
        cardSettingsUseCase(CardParams(bannerKey)) { result ->
            count--
            result.either({ }, { cardsWithSettings = it })
            if (count == 0) {
                onLoaded()
            }
        }
    }

    private fun applyFeeds(feeds: HotFeeds?, settings: CardsWithSettings?) {
        // A null or empty feed result shows the empty view, and setFeeds is skipped.
        if (feeds != null && !feeds.isEmpty()) {
            showContent()
            setFeeds(feeds)
        } else {
            showEmpty()
        }
        // With null settings, the banner, participate view and video header keep whatever state
        // they already had.
        settings?.let { set ->
            val cards = set.cards
            activityView?.let {
                // The banner strip is visible only when there is at least one card.
                if (!cards.isEmpty()) {
                    it.visibility = View.VISIBLE
                    it.setBanners(cards)
                } else {
                    it.visibility = View.GONE
                }
            }
            set.setting?.let {
                bannerUrl = it.quaternary
                participateView?.let { view ->
                    view.visibility = if (bannerUrl?.isEmpty() == true) View.GONE else View.VISIBLE
                }
                if (it.primary.isEmpty()) {
                    videoHeaderView?.visibility = View.GONE
                } else {
                    videoHeaderView?.visibility = View.VISIBLE
                    videoHeaderView?.text = it.primary
                }
            }
        }
        cardsSettings = settings
        // Posted, so the tab strip binds to the pager in a later message-queue turn, after the
        // adapter was updated in this call. This also happens when the feeds were empty.
        tabStrip?.post {
            tabStrip?.setViewPager(viewPager)
        }
    }

    private fun setFeeds(feeds: HotFeeds) {
        hotFeeds = feeds
        pageAdapter?.let {
            it.setFeeds(feeds)
            // One page hides the tab strip; two or more show it.
            if (it.getCount() < 2) {
                tabStrip?.visibility = View.GONE
            } else {
                tabStrip?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * showContent, showEmpty, showError and showLoadingView each leave exactly one of the four
     * state views visible and hide the other three.
     */
    private fun showContent() {
        contentContainer?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
    }

    private fun showEmpty() {
        contentContainer?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    private fun showError() {
        contentContainer?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    private fun showLoadingView() {
        contentContainer?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
    }

    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The offset equals the view height plus its bottom margin, e.g. 120 + 30 = 150 px, and
        // that is how far down the view slides when hidden.
        participateOffset = (participateView?.height ?: 0) + marginBottom
        // Negative dy shows the button, positive dy hides it, and zero leaves it unchanged.
        if (dy < 0) {
            showFloatButton()
        } else if (dy > 0) {
            hideFloatButton()
        }
    }

    fun hideFloatButton() {
        participateView?.let { v ->
            if (animState == idleState) {
                animState = stateDown
                participateOffset = v.height + marginBottom
                val animator = ValueAnimator.ofFloat(0f, participateOffset.toFloat())
                animator.duration = 200
                animator.interpolator = DecelerateInterpolator()
                animator.addUpdateListener { animation ->
                    v.translationY = animation.animatedValue as Float
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        animState = stateUp
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animator.start()
            }
        }
    }

    fun showFloatButton() {
        participateView?.let { v ->
            if (animState == stateUp) {
                animState = stateDown
                val animator = ValueAnimator.ofFloat(participateOffset.toFloat(), 0f)
                animator.duration = 500
                animator.interpolator = DecelerateInterpolator()
                animator.addUpdateListener { animation ->
                    v.translationY = animation.animatedValue as Float
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        animState = idleState
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                animator.start()
            }
        }
    }

    override fun findSection(which: String): HotFeedsSection? {
        // "normal" returns the normal section and "hot" the hot section. Any other name, or a call
        // before setFeeds has stored feeds, gives null.
        return if (which == "normal") hotFeeds?.normal else if (which == "hot") hotFeeds?.hot else null
    }
}
