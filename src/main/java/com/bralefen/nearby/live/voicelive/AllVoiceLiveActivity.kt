/*
 * Shows all voice lives in a two-column grid, with paging, pull-to-refresh and head and foot load
 * callbacks handled by a RecyclerListViewWrapper. onCreate builds the adapter and data loader and
 * wires them into the wrapper together with a span lookup and a spacing decoration; the click
 * listener does nothing until then. Grid clicks go through gridViewListener, which maps adapter
 * items back to raw feeds through the data loader, forwards them to the listener field and logs an
 * analytics event. onResume starts a refresh only while the list holds no data.
 */
package com.bralefen.nearby.live.voicelive

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.InjectHelper
import com.bralefen.nearby.live.R
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.views.TopBarView

class AllVoiceLiveActivity : BaseFragmentActivity() {

    companion object {

        /**
         * Column count of the grid; full-width rows span all of it.
         */
        const val SPAN_COUNT = 2

        /**
         * Opens this screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AllVoiceLiveActivity::class.java))
        }
    }

    var topBar: TopBarView? = null

    private var recyclerWrapper: RecyclerListViewWrapper<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>? = null

    var adapter: VoiceLiveFeedAdapter? = null

    var dataLoader: VoiceLiveFeedDataLoader? = null

    var listener: AllVoiceLiveActivityListener? = null

    val gridViewListener: AllVoiceLiveGridViewListener = object : AllVoiceLiveGridViewListener {

        override fun onItemClick(v: View, position: Int) {

            // Clicks that arrive before onCreate has assigned the adapter and the loader are
            // dropped.
            val adapter = adapter ?: return
            val dataLoader = dataLoader ?: return

            val item = adapter.getFeedAt(position)

            // Resolves the adapter's item to the loader's full feed by live id; a null item passes
            // a null id through.
            val rawFeed = dataLoader.getFeedById(item?.liveid)

            // One raw feed per adapter feed, in the same order; any id the loader cannot resolve
            // stays as a null entry.
            val candidates = adapter.feeds.map {
                dataLoader.getFeedById(it.liveid)
            }

            listener?.onFeedClick(rawFeed, candidates, position)

            // Location is always recorded; Anchor_ID is added only when the raw feed is a
            // BaseFocusFeed whose author uid is non-null.
            EventAgentWrapper.onEvent(v.context, "click_voice_broadcast", hashMapOf<String, String>().apply {
                put("location", position.toString())
                (rawFeed as? BaseFocusFeed)?.author?.uid?.let {
                    put("Anchor_ID", it)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs before the content view is set and before any view is wired.
        InjectHelper.injectActivity(this)

        setContentView(R.layout.activity_all_voice_live)

        topBar = findViewById(R.id.top_bar)

        recyclerWrapper = findViewById(R.id.recycler_view_wrapper)

        // The !! throws if the layout has no recycler_view_wrapper view.
        recyclerWrapper!!.let { wrapper ->

            wrapper.swipeToLoadLayout.setBackgroundColor(Color.WHITE)

            adapter = VoiceLiveFeedAdapter(gridViewListener, wrapper, this)
            dataLoader = VoiceLiveFeedDataLoader()

            // The span lookup reads adapter on every call and depends on it being assigned above;
            // for example, two type 1 items share one row, while any other type takes SPAN_COUNT =
            // 2 and fills a row alone.
            val layoutManager = GridLayoutManager(this, SPAN_COUNT).apply {
                this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val viewType = adapter!!.getItemViewType(position)
                        // items of view type 1 take one column, everything else spans the full row
                        return if (viewType == 1) {
                            1
                        } else {
                            SPAN_COUNT
                        }
                    }
                }
            }

            // One-column cells get 1px gaps: spanIndex 0 gets right and bottom offsets and
            // spanIndex 1 gets left and bottom, so neighbours end up 2px apart; full-width rows
            // get no offset.
            val itemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val lp = view?.layoutParams
                    if (lp !is GridLayoutManager.LayoutParams) {
                        return
                    }
                    if (lp.spanSize != 1) {
                        return
                    }
                    when (lp.spanIndex) {

                        0 -> {
                            outRect?.set(0, 0, 1, 1)
                        }

                        1 -> {
                            outRect?.set(1, 0, 0, 1)
                        }

                        else -> {
                        }

                    }
                }
            }

            // From here on the wrapper drives loading through the adapter and the loader.
            wrapper.setupList(
                layoutManager, adapter,
                dataLoader,
                itemDecoration
            )

            wrapper.setOnRefreshCallBack(object :
                RecyclerListViewWrapper.OnRefreshCallBack<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>> {

                override fun onHeadLoaded(
                    e: VoiceLiveFeedWithTitle?,
                    isEmpty: Boolean,
                    isFailure: Boolean
                ) {
                    // The head result carries the page title; a null result or a null title leaves
                    // the top bar text unchanged.
                    if (e == null) {
                        return
                    }
                    val title = e.title ?: return

                    topBar?.let { topView ->
                        topView.mCenter?.text = title
                    }
                }

                // Footer loads need no extra handling on this screen.
                override fun onFootLoaded(
                    e: FeedListWrapper<VoiceLiveFeed>?,
                    isEmpty: Boolean,
                    isFailure: Boolean
                ) {
                }
            })

        }


    }

    override fun onResume() {
        super.onResume()

        // Refreshes only when no data is loaded yet, so returning to the screen keeps the items
        // already shown instead of reloading them.
        recyclerWrapper?.let {
            if (it.dataCount == 0) {
                it.autoRefresh()
            }
        }
    }
}
