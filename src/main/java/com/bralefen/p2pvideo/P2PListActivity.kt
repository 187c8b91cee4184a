/*
 * Shows a two-column grid of one-to-one video entries, with a title bar and a banner strip above
 * it. onCreate connects the recycler wrapper to a P2PListAdapter and a P2PListDataLoader. It then
 * registers a callback that fills the title and banners from each head load, and only after that
 * triggers the first refresh. The adapter keeps impression state, so onDestroy asks it to report
 * before the screen closes.
 */
package com.bralefen.p2pvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.facebook.drawee.drawable.ScalingUtils
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.Banner
import com.bralefen.p2pvideo.bean.GetListBean
import com.bralefen.p2pvideo.view.BannerView
import com.bralefen.views.TopBarView

class P2PListActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, P2PListActivity::class.java)
            activity.startActivity(intent)
        }
    }

    // View
    var listWrapper: RecyclerListViewWrapper<GetListBean, GetListBean>? = null
    var topBarView: TopBarView? = null
    var bannerView: BannerView? = null
    var adapter: P2PListAdapter? = null
    var layoutManager: GridLayoutManager? = null

    // Data

    var dataLoader: P2PListDataLoader? = null

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_list)

        listWrapper = findViewById(R.id.listrecycleview)
        topBarView = findViewById(R.id.list_topbar)
        bannerView = findViewById(R.id.banner_view)
        dataLoader = P2PListDataLoader(this)
        // The adapter gets the wrapper as its loading listener, plus the wrapper's inner
        // RecyclerView, which it reads later to size banner rows; the !! throws if the layout has
        // no such view.
        adapter = P2PListAdapter(listWrapper as AdapterLoadingView.Listener?,
                this, listWrapper?.recyclerView!!)
        layoutManager = GridLayoutManager(this, 2)
        // 普通条目占一列，横幅占满两列
        val sl = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                // View type 0 is a regular entry and takes one of the two columns; any other type
                // fills the whole row, so a banner at position 4, for example, gets span 2.
                return if (adapter != null && adapter?.getItemViewType(i) == 0) 1 else 2
            }
        }
        layoutManager?.setSpanSizeLookup(sl)

        listWrapper?.let {
            // The data loader is passed in as the refresh listener, and the adapter's decoration
            // gives every item zero offsets.
            it.setupList(layoutManager, adapter!!, dataLoader as RecyclerListViewWrapper.RefreshListener<GetListBean, GetListBean>?,
                    adapter!!.GridNewItermDecoration())
        }
        listWrapper?.setOnRefreshCallBack(object : RecyclerListViewWrapper.OnRefreshCallBack<GetListBean, GetListBean> {
            override fun onHeadLoaded(bean: GetListBean?, contains_hotfeeds: Boolean, contains_kaihei: Boolean) {
                if (bean == null) {
                    return
                }
                topBarView?.let {
                    it.titleView?.text = bean.title
                }

                // Each corner entry is copied into a Banner that carries only its image and url; a
                // null or empty corner list hides the banner view instead.
                if (bean.corner != null && bean.corner.size > 0) {
                    bannerView?.setVisibility(View.VISIBLE)
                    val banners: MutableList<Banner> = ArrayList()
                    for (b in bean.corner) {
                        val banner = Banner()
                        banner.image = b.image
                        banner.url = b.url
                        banners.add(banner)
                    }
                    bannerView?.adapter?.setScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    bannerView?.setBanners(banners)

                } else {
                    bannerView?.setVisibility(View.GONE)
                }
            }

            override fun onFootLoaded(bean: GetListBean?, contains_hotfeeds: Boolean, contains_kaihei: Boolean) {}
        })
        listWrapper?.recyclerView?.setBackgroundColor(Color.parseColor("#ffffff"))
        // Triggers the initial load only after the adapter, loader and head callback are all
        // registered.
        listWrapper?.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.flushImpressions()
    }
}
