/*
 * Shows nearby live rooms in a three-column grid inside a pull-to-refresh list wrapper, and lets
 * the user filter them by gender through a full-screen popup. onViewCreated builds the adapter,
 * data loader, grid layout and spacing decoration and hands them to setupList. onResume refreshes
 * only while the adapter holds no data. The chosen gender is kept in preferences under genderKey
 * and read back into the loader's page and into the filter manager. A new selection updates the
 * loader, saves the gender and reloads the list, and grid clicks are turned into loader feeds and
 * passed to the outside listener.
 */
package com.bralefen.nearby.live

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.nearby.FilterListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.statistics.Events
import com.bralefen.utils.DeviceUtils
import com.bralefen.utils.DisplayUtils

import kotlin.jvm.JvmStatic

class NearbyLiveFragment : BaseFragment(), FilterListener {

    /**
     * Gender codes, also stored in preferences and assigned to the loader's page; ALL is the
     * fallback when nothing is saved.
     */
    interface GenderType {
        companion object {
            const val ALL = 0
            const val MALE = 1
            const val FEMALE = 2
        }
    }

    companion object {

        /**
         * Number of grid columns; rows that are not live cells span all of them.
         */
        const val SPAN_COUNT = 3

        @JvmStatic
        fun newInstance(): NearbyLiveFragment = NearbyLiveFragment()

    }

    /**
     * Holds the current gender and a popup that is built once and then reused, so listeners and
     * the selection state carry over between openings.
     */
    inner class FilterWindoewManager(var gender: Int) {
        private val genderViews = ArrayList<View>()
        var popupWindow: PopupWindow? = null

        fun showFilterWindow() {
            // Returns without showing anything when the fragment is detached.
            val ctx = context ?: return
            val popupWindow = createPopupWindow(ctx) ?: return
            popupWindow.showAtLocation(recyclerWrapper, Gravity.CENTER, 0, 0)
            popupWindow?.contentView?.let { contentView ->
                val container = contentView.findViewById<ViewGroup>(R.id.filter_container_living)
                // Slide the filter panel down from above its own height
                val target = ctx.resources.getDimensionPixelOffset(R.dimen.nearby_filter_living_height) + 105
                // The start offset is set before the animator starts so the panel is not drawn at
                // its resting place for a frame; with a 300 px dimension, for example, it starts
                // at -405 and eases to 0 over 200 ms.
                container.translationY = -target.toFloat()
                ValueAnimator.ofFloat(-target.toFloat(), 0f).apply {
                    duration = 200
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { animation -> container.translationY = animation.animatedValue as Float }
                    start()
                }
            }
        }

        private fun createPopupWindow(context: Context): PopupWindow? {
            // Built only on the first call, so genderViews gets the three rows once and later
            // calls return the same window.
            if (popupWindow == null) {
                val popupView = LayoutInflater.from(context).inflate(R.layout.local_filter_window_view_for_living, null)
                // Clicks that reach the root, not the gender rows with their own listeners, close
                // the window.
                popupView.setOnClickListener {
                    popupWindow?.dismiss()
                }

                // Each row is bound to its gender code and added to genderViews so selectGender
                // can clear the others; a row starts selected only if it matches the current
                // gender.
                var lastSelectView = popupView.findViewById<RelativeLayout>(R.id.gender_female_living)
                lastSelectView.setOnClickListener { v -> selectGender(GenderType.FEMALE, v) }
                genderViews.add(lastSelectView)
                lastSelectView.isSelected = gender == GenderType.FEMALE

                lastSelectView = popupView.findViewById(R.id.gender_male_living)
                lastSelectView.setOnClickListener { v -> selectGender(GenderType.MALE, v) }
                genderViews.add(lastSelectView)
                lastSelectView.isSelected = gender == GenderType.MALE

                lastSelectView = popupView.findViewById(R.id.all_gender_living)
                lastSelectView.setOnClickListener { v -> selectGender(GenderType.ALL, v) }
                genderViews.add(lastSelectView)
                lastSelectView.isSelected = gender == GenderType.ALL

                val window = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.isFocusable = true
                window.isTouchable = true
                // A non-null background is what lets a PopupWindow close on outside touch and back
                // press on older Android versions.
                window.setBackgroundDrawable(BitmapDrawable())

                this.popupWindow = window

                // Push the mask below the top inset on devices that need it
                if (DeviceUtils.hasTopInset()) {
                    val topInset = DisplayUtils.getTopInset(context)
                    val filterLayout = popupView.findViewById<RelativeLayout>(R.id.filter_musk_living)
                    val params = filterLayout.layoutParams as FrameLayout.LayoutParams
                    // The params object is changed in place before the window is first shown, so
                    // the larger margin applies on its first layout.
                    params.topMargin += topInset
                }
            }
            return popupWindow
        }

        private fun selectGender(newGender: Int, v: View) {
            // Every tap is tracked, even when it repeats the current gender.
            trackGenderEvent(newGender)
            // Tapping the gender already in effect keeps the popup open and skips the reload; only
            // a change updates the fragment and closes the window.
            if (gender != newGender) {
                gender = newGender
                this@NearbyLiveFragment.setGender(gender)
                popupWindow?.dismiss()
            }
            // The highlight follows the tapped view, compared by identity.
            for (view in genderViews) {
                view.isSelected = view === v
            }
        }

        private fun trackGenderEvent(newGender: Int) {
            // Any code outside the three constants maps to null and sends no event.
            val pid = when (newGender) {
                GenderType.ALL -> Events.NEARBY_LIVE_GENDER_ALL
                GenderType.MALE -> Events.NEARBY_LIVE_GENDER_MALE
                GenderType.FEMALE -> Events.NEARBY_LIVE_GENDER_FEMALE
                else -> null
            }

            if (pid != null) {
                EventAgentWrapper.onEvent(context, pid)
            }
        }
    }

    /**
     * Set in onViewCreated and null before that, which is why each use goes through a safe call.
     */
    private var recyclerWrapper: RecyclerListViewWrapper<NearbyLivePageWrapper, List<NearbyLiveFeed>>? = null
    private var adapter: NearbyLiveAdapter? = null
    private var dataLoader: NearbyLiveDataLoader? = null
    private var layoutManager: GridLayoutManager? = null
    var filterWindowManager: FilterWindoewManager? = null
    private val nearbyLiveListener: NearbyLiveListener = object : NearbyLiveListener {
        override fun onGridItemClick(view: View, position: Int) {
            // Local copies allow smart casts; the click is ignored until the view has been set up.
            val adapter = adapter
            val dataLoader = dataLoader
            if (adapter == null || dataLoader == null) {
                return
            }
            val nearbyLiveFeed = adapter.getItem(position)
            // In each branch the clicked item and every item of the same kind are looked up in the
            // loader by link, and position is the adapter position.
            if (nearbyLiveFeed is NearbyVoiceLiveFeed) {
                val clickedFeed = dataLoader.getFeed(nearbyLiveFeed.link)
                val feeds = adapter.voiceLiveFeeds.map { feed -> dataLoader.getFeed(feed.link) }
                listener?.onVoiceLiveFeedClick(clickedFeed, feeds, position)

                val ctx = view.context
                // location is the adapter position; Anchor_ID is added only when the clicked feed
                // is a BaseFocusFeed with a non-null author uid.
                val properties = HashMap<String, String>().apply {
                    put("location", "$position")
                    (clickedFeed as? BaseFocusFeed)?.author?.uid?.also {
                        uid -> put("Anchor_ID", uid)
                    }
                }
                EventAgentWrapper.onEvent(ctx, "click_voice_broadcast_nearby", properties)
            } else if (nearbyLiveFeed is NearbyLiveFeed) {
                val clickedFeed = dataLoader.getFeed(nearbyLiveFeed.link)
                val feeds = adapter.nearbyLiveFeeds.map { feed -> dataLoader.getFeed(feed.link) }
                listener?.onLiveFeedClick(clickedFeed, feeds, position)
            }
        }
    }

    /**
     * One preferences key, shared by saveGender and loadGender.
     */
    val genderKey = "local_gender_key"

    var listener: NearbyLiveFragmentListener? = null

    override fun onFilterChanged() {
        // The first call builds the manager from the saved gender; later calls reuse it, so its
        // gender follows selections made in this fragment.
        val wm = filterWindowManager ?: FilterWindoewManager(loadGender()).also { filterWindowManager = it }
        wm.showFilterWindow()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        InjectHelper.injectFragment(this, context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearby_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the wrapper is not found, the adapter, loader and layout manager all stay null.
        recyclerWrapper = view.findViewById<RecyclerListViewWrapper<NearbyLivePageWrapper, List<NearbyLiveFeed>>>(R.id.recycler_view_wrapper)?.apply {
            getSwipeToLoadLayout().setBackgroundColor(Color.WHITE)
            val adapter = NearbyLiveAdapter(nearbyLiveListener, this, this@NearbyLiveFragment.activity)
            this@NearbyLiveFragment.adapter = adapter

            val dataLoader = NearbyLiveDataLoader()
            // The loader's page holds the gender code, so the first load uses the saved filter.
            dataLoader.page = loadGender()
            this@NearbyLiveFragment.dataLoader = dataLoader

            val layoutManager = GridLayoutManager(activity, SPAN_COUNT).apply {
                setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    // Live items take one column, every other row spans the full width
                    override fun getSpanSize(position: Int): Int {
                        // The adapter is assigned above, before this layout manager exists, so the
                        // non-null assertion holds while this view lives; view types 2 and 4 take
                        // one column each, so three of them fill one row.
                        return when (this@NearbyLiveFragment.adapter!!.getItemViewType(position)) {
                            2, 4 -> 1
                            else -> SPAN_COUNT
                        }
                    }
                })
            }
            this@NearbyLiveFragment.layoutManager = layoutManager

            val itemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val lp = view.layoutParams as? GridLayoutManager.LayoutParams
                    // For span indexes 0, 1 and 2 the offsets are 0/2, 1/1 and 2/0 px left/right.
                    // Each cell loses 2 px in total, so all three cells stay the same width.
                    lp?.takeIf { it.spanSize == 1 }?.run {
                        when (spanIndex) {
                            0 -> outRect.set(0, 0, 2, 0)
                            1 -> outRect.set(1, 0, 1, 0)
                            2 -> outRect.set(2, 0, 0, 0)
                        }
                    }
                }
            }
            setupList(layoutManager, adapter, dataLoader, itemDecoration)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only when empty, so coming back to the fragment keeps content that is already
        // loaded.
        recyclerWrapper?.takeIf { adapter?.dataCount == 0 }?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun scrollToTopAndRefresh() {
           layoutManager?.scrollToPositionWithOffset(0, 0)
            recyclerWrapper?.autoRefresh()
    }

    fun setGender(gender: Int) {
        dataLoader?.page = gender
        saveGender(gender)
        // While a load-more is running, the list scrolls to the top and autoRefresh is called;
        // otherwise reloadHead is used.
        if (recyclerWrapper?.isLoadingMore == true) {
            scrollToTopAndRefresh()
        } else {
            recyclerWrapper?.reloadHead()
        }
    }

    fun saveGender(gender: Int) {
        PreferenceCacheManagerLite.putInt(genderKey, gender)
    }

    /**
     * Returns ALL (0) when no gender has been stored.
     */
    fun loadGender() = PreferenceCacheManagerLite.getInt(genderKey, GenderType.ALL)
}
