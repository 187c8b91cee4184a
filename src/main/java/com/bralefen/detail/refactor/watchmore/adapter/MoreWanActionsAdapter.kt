package com.bralefen.detail.refactor.watchmore.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseRVAdapter
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean
import com.bralefen.user.UserUtils

class MoreWanActionsAdapter : BaseRVAdapter<WebAppWatchLiveItemBean?>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, bean: WebAppWatchLiveItemBean?)
    }

    private var itemClickListener: OnItemClickListener? = null
    fun getOnItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_more_wan_action, parent, false)
        return MoreActionViewHolder(convertView)
    }

    /**
     * The holder keeps the bound item, so a click reports the row's current bean, not the one it
     * was created with.
     */
    private inner class MoreActionViewHolder(convertView: View?) : BaseRVAdapter.BaseViewHolder<WebAppWatchLiveItemBean?>(convertView),
            View.OnClickListener {
        private val iconView: SimpleDraweeView?
        private val titleView: TextView?
        private var item: WebAppWatchLiveItemBean? = null
        override fun onClick(v: View?) {
            val data = item
            if (data != null) {
                if (getOnItemClickListener() != null) {
                    // Clicks are dropped silently when no item is bound, no listener is set, or
                    // the user is not logged in.
                    if (UserUtils.isLogin()) {
                        getOnItemClickListener()?.onItemClick(v, data)
                    }
                }
            }
        }

        override fun bind(item: WebAppWatchLiveItemBean?, position: Int) {
            this.item = item
            val bean = item
            // A null item leaves the previous icon and title in place on a recycled view.
            if (bean != null) {
                // Local items such as the built-in song entry carry a drawable resource; the
                // others load icon_2 through Fresco.
                if (item?.isLocal == true) {
                    FrescoImageLoader.getInstance().loadResourceId(iconView, bean.iconRes)
                } else {
                    FrescoImageLoader.getInstance().loadImage(iconView, bean.icon_2)
                }
                titleView?.text = bean.name
            }
        }

        init {
            iconView = findViewById(R.id.iv_wan_icon) as SimpleDraweeView?
            titleView = findViewById(R.id.tv_wan_name) as TextView?
            convertView?.setOnClickListener(this)
        }
    }
}
