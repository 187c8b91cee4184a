/*
 * A vertical, white LinearLayout with a title and a horizontal RecyclerView driven by a
 * RecommendFollowAdapter. bindFeed sets the title and gives the adapter the feed's recommended
 * users, the location and followCount, which the adapter stores as its fromPage. Listener is the
 * click interface that the adapter's holders call.
 */
package com.bralefen.main.feed.linear

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.RecommendUser

class RecommendFollowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var tvTitle: TextView? = null
    var rv: RecyclerView? = null
    /**
     * Created once in init and never replaced, so bindFeed always feeds this same adapter.
     */
    val adapter: RecommendFollowAdapter

    interface Listener {
        /**
         * uid may be null; the holder passes it through unchecked.
         */
        fun onPhotoClick(uid: String?, itemView: View)
        fun onUserClick(user: RecommendUser, itemView: View)
    }

    init {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.linear_feed_recommend_follow_view, this, true)
        orientation = LinearLayout.VERTICAL
        val resource = context.resources
        resource?.let {
            setBackgroundColor(resource.getColor(android.R.color.white))
        }
        // These params apply when a parent adds this view without supplying its own.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTitle = view.findViewById(R.id.tv_title) as TextView?
        rv = view.findViewById(R.id.rv) as RecyclerView?
        rv?.setLayoutManager(LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false))
        adapter = RecommendFollowAdapter()
        rv?.setAdapter(adapter)
    }

    var mListener: RecommendFollowView.Listener? = null

    fun setListener(listener: RecommendFollowView.Listener) {
        mListener = listener
    }

    fun bindFeed(recommend: RecommendFollowFeed, location: Int) {
        // The listener reaches the adapter only here, so setListener has no effect until the next
        // bindFeed, whose rebind hands it to every holder.
        adapter.listener = mListener;
        tvTitle?.setText(recommend.name)
        // The cast needs recommends to be an ArrayList at runtime, or it throws
        // ClassCastException. Because followCount becomes fromPage, any nonzero count is logged as
        // "1" in the adapter's events.
        adapter.setData(recommend.recommends  as ArrayList<RecommendUser>, location, recommend.followCount)
    }
}
