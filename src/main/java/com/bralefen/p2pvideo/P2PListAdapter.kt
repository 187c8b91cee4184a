package com.bralefen.p2pvideo

import android.app.Activity
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.location.Location
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.BeanList
import com.bralefen.p2pvideo.bean.GetListBean
import com.bralefen.p2pvideo.view.FeedBannerView
import com.bralefen.p2pvideo.view.FeedItemView
import com.bralefen.statistics.EventAgentWrapper

class P2PListAdapter(listener: AdapterLoadingView.Listener?, activity: Activity, recycleview: RecyclerView)
    : RecyclerListViewWrapper.RefreshAdapter<GetListBean?, GetListBean?>(listener, activity) {
    // 数据
    var data: GetListBean? = null
    // 上下文
    var activity: Activity = activity
    // 外部的recycleview
    var recyclerView: RecyclerView = recycleview
    // 已绑定过的最大位置，用于曝光统计，-1 表示尚未记录
    private var lastImpressionPosition = -1

    interface ClickCallBack {
        fun onClick(feedItemView: BeanList)
    }

    /**
     * Impressions for the old list are reported before it is replaced, and then the count restarts
     * at -1.
     */
    override fun onHeadData(newData: GetListBean?) {
        reportImpressions()
        data = newData
        notifyDataSetChanged()
    }

    override fun onFootData(newData: GetListBean?) {
        // Only runs when a list already exists. Incoming items whose uid is already listed are
        // dropped.
        if (data != null && data!!.list != null) (data!!.list as MutableList<BeanList>).addAll(filterNewItems(newData!!.list))
    }

    // 去掉 uid 已在当前列表中的条目
    private fun filterNewItems(list: List<BeanList>): List<BeanList> {
        // Only checks against the current list, so two items sharing a uid inside the new list
        // both stay. With an empty current list, everything is kept.
        val result: MutableList<BeanList> = ArrayList()
        val dataList = data?.list ?: ArrayList<BeanList>()
        for (beanList in list) {
            var canAdd = true
            for (b in dataList) {
                if (beanList.uid == b.uid) {
                    canAdd = false
                    break
                }
            }
            if (canAdd) result.add(beanList)
        }
        return result
    }

    override fun getDataCount(): Int {
        return if (data?.list == null) 0 else data!!.list.size
    }

    override fun getDataViewType(position: Int): Int {
        return data!!.list[position].BeanListType
    }

    override fun createDataViewHolder(group: ViewGroup?, viewType: Int): FeedViewHolder {
        return if (viewType != 0) {
            val bannerView = FeedBannerView(context)
            val rcl = recyclerView.layoutManager
            val cardWidth = rcl.J()
            // 横幅宽度铺满列表，高度按固定比例
            val fl = bannerView.layoutParams
            // Layout params are created if the view has none; otherwise they are reused with the
            // new size.
            if (fl == null) {
                // Example: a cardWidth of 1000 gives a height of 376 pixels after truncation.
                bannerView.layoutParams = RelativeLayout.LayoutParams(cardWidth, (cardWidth * 0.37662336f).toInt())
            } else {
                fl.height = (cardWidth * 0.37662336f).toInt()
                fl.width = cardWidth
                bannerView.layoutParams = fl
            }
            FeedViewHolder(bannerView)
        } else {
            val itemView = FeedItemView(context)
            FeedViewHolder(itemView)
        }
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        // Keeps the furthest position bound so far. Scrolling back does not lower it.
        if (position > lastImpressionPosition) {
            lastImpressionPosition = position
        }
        val type = getDataViewType(position)
        if (type != 0) {
            (holder?.itemView as FeedBannerView)
                    .setBanners(data?.list?.get(position)?.banners)
        } else {
            (holder?.itemView as FeedItemView)
                    .bind(data?.list?.get(position))
            (holder.itemView as FeedItemView).setMClickCallBack(object : ClickCallBack {
                override fun onClick(feedItemView: BeanList) {
                    EventAgentWrapper.click_cover_homepage_1v1(activity, feedItemView.cover,
                            feedItemView.uid.toString(), position.toString())
                    P2PInfoActivity.start(activity, feedItemView.uid.toString())
                }

            })
        }
    }

    inner class GridNewItermDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                       state: RecyclerView.State) {
            // No spacing around any item.
            outRect.set(0, 0, 0, 0)
        }

    }

    private fun reportImpressions() {
        // A furthest position of 0, or none at all (-1), sends no event.
        if (lastImpressionPosition > 0) {
            EventAgentWrapper.click_impression_homepage_1v1(context, Location.current(),
                    lastImpressionPosition.toString())
        }
        lastImpressionPosition = -1
    }

    fun flushImpressions() {
        reportImpressions()
    }

}
