/*
 * Shows the staggered feed for one explore category tab and attaches two plugins to it: one runs
 * schedule syncing after scrolling stops, the other records display statistics for feed items
 * through DisplayStatisticRouter. Both plugins are built in onCreate, and display tracking starts
 * once the tab is visible to the user. On destroy, the items still on screen are reported. The
 * companion object holds a RecycledViewPool that every instance shares. It also builds the
 * arguments Bundle, including the list of feed categories taken from a TitleCategoryBean.
 */
package com.bralefen.main.exploretag.classify

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.bralefen.bean.TitleCategoryBean
import com.bralefen.main.TabFragListener
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.schedule.ScheduleUtils
import com.bralefen.main.statistic.DisplayStatisticManagerImpl
import com.bralefen.main.statistic.DisplayStatisticRouter
import com.bralefen.staggeredfeed.AbstractStaggeredFeedPlugin
import com.bralefen.staggeredfeed.BaseFeedItem
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.staggeredfeed.StaggeredFeedFragment
import com.bralefen.staggeredfeed.StaggeredFeedListenerFactory
import com.bralefen.staggeredfeed.StaggeredFeedPlugin
import com.bralefen.staggeredfeed.StaggeredFeedPresenter
import com.bralefen.staggeredfeed.StaggeredFeedViewHolder
import com.bralefen.staggeredfeed.StaggeredFeedWithTitleViewHolder
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog

class ExploreClassifyFeedFragment : StaggeredFeedFragment(), TabFragListener {

    /**
     * Read from the inherited titleCategory; null when there is no category, and it is then also
     * passed as null to the router calls below.
     */
    val rankName: String?
        get() {
            val slideEntity = titleCategory
            return if (slideEntity != null) slideEntity!!.rank_name else null
        }

    private var uid: String? = null
    private var dspPlugin: DSPPlugin? = null

    /**
     * Before onCreate, dspPlugin is still null, so a visibility change at that point is ignored
     * here; onCreate checks userVisibleHint itself to cover that case.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && dspPlugin != null) {
            dspPlugin!!.startTracking()
        }
    }

    /**
     * The listener factory is a global InjectHelper field and is assigned before super.onAttach
     * runs. Every attach overwrites it with a factory that returns the same singleton listener.
     * The uid captured here is the one the schedule plugin sends later.
     */
    override fun onAttach(context: Context) {
        InjectHelper.listenerFactory = object : StaggeredFeedListenerFactory {
            override fun createListener(context: Context): StaggeredFeedPresenter.Listener {
                return StaggeredListenerImpl
            }
        }
        uid = UserUtils.getUserId()

        super.onAttach(context)
    }

    internal inner class LiveSchedulePlugin : AbstractStaggeredFeedPlugin() {
        /**
         * Syncs once scrolling comes to rest rather than on every scroll step.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView?, state: Int) {
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                syncSchedule()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            // RecyclerView reports onScrolled with zero deltas after a layout pass, so this also
            // syncs when the content changes without any scrolling.
            if (dx == 0 && dy == 0) {
                syncSchedule()
            }
        }

        private fun syncSchedule() {
            try {
                // Items that are not BaseFeedItem are dropped; with no presenter, the list passed
                // on is null. Any exception is only logged, so a failed sync never interrupts
                // scrolling.
                ScheduleUtils.doSchedule(presenter?.getItems()?.map {
                    if (it is BaseFeedItem)
                        ScheduleUtils.ScheduleInfo(it.sn, it.channel, it.usign)
                    else
                        null
                }?.filterNotNull(), uid)
            } catch (e: Exception) {
                LivingLog.log("schedule on focus failed " + e.message)
            }

        }
    }

    /**
     * The tag is the rank name captured in onCreate, and it is the key used to enable uploads.
     */
    internal inner class DSPPlugin(val tag: String) : AbstractStaggeredFeedPlugin() {

        private var pendingReport: Boolean = false
        private var visible = false

        private val router: DisplayStatisticRouter = DisplayStatisticRouter.getInstance()
        /**
         * The first pending report after a release is swallowed instead of flushed; see
         * onPreLayout.
         */
        private var skipFirstReport = true

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder) {
            super.onBindViewHolder(holder)
            if (holder !is FeedViewHolder) {
                return
            }
            val item = getFeedItem(holder) ?: return
            // The update time is marked before the report item is built, so the item starts at
            // bind time; a null tjdot is sent as an empty string.
            holder.markUpdateTime()
            val tjdot: String? = if (item.tjdot == null) "" else item.tjdot
            val reportItem = DisplayStatisticManagerImpl.ReportItem(holder.lastUpdateTime, System.currentTimeMillis(), tag, tjdot!!)
            LivingLog.e("BaseFragment", "onViewAttachedToWindow")
            // Posted so the router records the appearance after the current message, not during
            // binding.
            holder.itemView.post { router.processAppearItem(rankName, reportItem) }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            if (holder !is FeedViewHolder) {
                return
            }
            val item = getFeedItem(holder) ?: return
            val tjdot = if (item.tjdot == null) "" else item.tjdot
            // The window runs from the holder's last bind time to the moment of recycling, so this
            // item records how long the view was shown.
            val reportItem = DisplayStatisticManagerImpl.ReportItem(holder.lastUpdateTime, System.currentTimeMillis(), tag, tjdot)
            router.addItem(reportItem)
            LivingLog.e("BaseFragment", "onViewDetachedFromWindow " + holder.getAdapterPosition())
        }

        fun setSkipFirstReport(skipFirstReport: Boolean) {
            this.skipFirstReport = skipFirstReport
        }

        fun isSkipFirstReport(): Boolean {
            return skipFirstReport
        }

        fun setPendingReport(pendingReport: Boolean) {
            this.pendingReport = pendingReport
        }

        fun isPendingReport(): Boolean {
            return pendingReport
        }

        fun setVisible(visible: Boolean) {
            this.visible = visible
        }

        fun isVisible(): Boolean {
            return visible
        }

        override fun release() {
            super.release()
            // Marks a report as owed; it is sent on the next layout pass that is not a pre-layout.
            pendingReport = true
        }

        override fun onPreLayout(state: RecyclerView.State) {
            super.onPreLayout(state)
            // A pending report is flushed on the next layout pass, except for the very first one
            if (pendingReport && !state.isPreLayout) {
                if (skipFirstReport) {
                    skipFirstReport = false
                } else {
                    reportDisplay()
                }
                pendingReport = false

            }
        }

        fun reportDisplay() {
            router.flush(rankName)
        }

        fun reportVisibleItems(recyclerView: RecyclerView?) {
            if (recyclerView == null) {
                return
            }
            val count = recyclerView!!.getChildCount()
            for (i in 0 until count) {
                val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                if (holder is FeedViewHolder) {
                    val item = getFeedItem(holder) ?: continue
                    // Unlike the bind and recycle paths, this one passes rankName and the raw
                    // tjdot.
                    val reportItem = DisplayStatisticManagerImpl.ReportItem(holder.lastUpdateTime, System.currentTimeMillis(), rankName, item.tjdot)
                    router.addReportItem(reportItem)
                }
            }
            // Called only from onDestroy: it adds every on-screen feed item, then hands the
            // visible flag to the router for this rank.
            router.release(rankName, visible)
        }

        /**
         * Only these two holder types carry a feed item; any other FeedViewHolder is skipped by
         * the callers.
         */
        private fun getFeedItem(holder: FeedViewHolder): BaseFeedItem? {

            return if (holder is StaggeredFeedViewHolder) {
                holder.getFeedItem()
            } else if (holder is StaggeredFeedWithTitleViewHolder) {
                holder.feedItem
            } else {
                null
            }

        }

        fun startTracking() {
            visible = true
            router.enableUpload(tag)
        }
    }

    /**
     * Returns the companion pool, so views are reused across all category tabs.
     */
    override fun getRecycledViewPool(): RecyclerView.RecycledViewPool {
        return recycledViewPool
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // rankName may still be null here, in which case the tag becomes an empty string.
        val dspPlugin = DSPPlugin(rankName ?: "")
        // Covers visibility that was set before this plugin existed.
        if (userVisibleHint) {
            dspPlugin.startTracking()
        }
        plugins = listOf<StaggeredFeedPlugin>(LiveSchedulePlugin(), dspPlugin)
        this.dspPlugin = dspPlugin
    }


    override fun onDestroy() {
        super.onDestroy()
        if (dspPlugin != null) {

            // Sends whatever is still visible before the fragment goes away.
            dspPlugin!!.reportVisibleItems(viewManager.getRecyclerView())
        }
    }

    override fun onTabRefresh() {
        // The flag is ignored: setTabSelected always calls refreshView.
        setTabSelected(false)
    }

    override fun getTabPosition(): Int {
        return currentPosition()
    }

    override fun setTabSelected(selected: Boolean) {
        refreshView()
    }

    override fun setTabVisible(isVisible: Boolean) {

    }

    override fun onTabHidden() {

    }

    override fun onTabShown() {

    }


    companion object {

        /**
         * 30 seconds, passed to the feed as its data validity time.
         */
        private const val dataValidateTime = 30 * 1000L

        @JvmStatic
        fun clearSharedRecycledViewPool() {
            recycledViewPool.clear()
        }

        // Shared by all category tabs: max recycled views per item view type
        private val recycledViewPool = RecyclerView.RecycledViewPool().apply {
            setMaxRecycledViews(4, 1)
            setMaxRecycledViews(1, 1)
            setMaxRecycledViews(3, 2)
            setMaxRecycledViews(2, 8)
        }

        @JvmStatic
        fun newInstance(titleCategoryBean: TitleCategoryBean, position: Int): ExploreClassifyFeedFragment {
            val bundle = Bundle()
            val feedCategoryList = buildFeedCategories(titleCategoryBean)
            bundle.putParcelableArrayList("key_feed_category_list", ArrayList(feedCategoryList))
            bundle.putParcelable("key_category", titleCategoryBean)
            bundle.putInt("key_tag_position", position)
            bundle.putLong("key_data_validate_time", dataValidateTime)
            val fragment = ExploreClassifyFeedFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A null category gives null. A category without subs gives one entry built from its own
         * fields. Otherwise there is one entry per sub and the parent's fields are unused; for
         * example, three subs give three entries. Null fields become empty strings.
         */
        fun buildFeedCategories(category: TitleCategoryBean?): List<FeedCategory>? {
            if (category == null) {
                return null
            }

            val sub = category!!.sub

            val feedCategories = ArrayList<FeedCategory>()
            if (sub == null || sub.size == 0) {
                feedCategories.add(FeedCategory(category!!.name ?: "", category!!.rank_name ?: "", category!!.card_name ?: ""))
            } else {
                for (subCategory in sub) {
                    val subRankName = subCategory.rank_name
                    val subCardName = subCategory.card_name
                    feedCategories.add(FeedCategory(subCategory.name ?: "", subRankName ?: "", subCardName ?: ""))
                }
            }
            return feedCategories
        }
    }
}
