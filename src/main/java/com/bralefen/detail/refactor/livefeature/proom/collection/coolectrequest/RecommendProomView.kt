/*
 * Builds a vertical white card with a title above a horizontal RecyclerView, which is driven by a
 * RecommendFollowAdapter created in the constructor. bindData copies the stored listener into the
 * adapter, sets the title and passes the feed's users, position and followCount to the adapter. A
 * listener must therefore be set before bindData for it to reach the rows.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import com.bralefen.R
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.RecommendUser
import com.bralefen.main.feed.linear.RecommendFollowView

class RecommendProomView : LinearLayout {
    constructor(context: Context):this(context,null)
    constructor(context: Context,attr: AttributeSet?):this(context,attr,0)
    /**
     * The shorter constructors delegate here, so inflation and RecyclerView setup run exactly once
     * whichever constructor is used.
     */
    constructor(context: Context,attr: AttributeSet?,int: Int):super(context,attr,int){
        val view = LayoutInflater.from(context).inflate(
            R.layout.linear_feed_recommend_follow_view,
            this,
            true
        )

        orientation = VERTICAL//方向
        context.resources?.let { setBackgroundColor(it.getColor(android.R.color.white)) }//设置背景色：白色
        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Gives the view full width and content height unless the parent adds it with params of
        // its own.
        layoutParams = lp //设置参数

        tvTitle = view.findViewById(R.id.tv_title)

        rv = view.findViewById(R.id.rv)
        rv?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )

        adapter = RecommendFollowAdapter()

        rv?.adapter = adapter //找到适配器
    }

    private var listener: RecommendFollowView.Listener? = null

    var tvTitle: TextView? = null
    var rv: RecyclerView? = null

    val adapter: RecommendFollowAdapter //适配器


    /**
     *   事件传递：绑定数据
     */
    fun bindData(recommend: RecommendFollowFeed, i: Int) {

        //事件传递
        adapter.setItemListener(listener)

        tvTitle?.setText(recommend.name)
        // The cast needs recommends to really be an ArrayList; any other List type throws
        // ClassCastException.
        val recommends = recommend.recommends as ArrayList<RecommendUser>
        adapter.updateData(recommends, i,recommend.followCount)
    }

    fun getListener():RecommendFollowView.Listener? {
        return  listener
    }

    /**
     * setMListener and setListener both store the listener and differ only in accepting null.
     */
    fun setMListener(listener: RecommendFollowView.Listener?) {
        this.listener = listener
    }
    // 设置监听器
    fun setListener(listener: RecommendFollowView.Listener) {
        this.listener = listener
    }
}
