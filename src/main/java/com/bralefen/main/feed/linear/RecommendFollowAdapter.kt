/*
 * Backs a horizontal RecyclerView of recommended users, each card showing an avatar, nickname,
 * reason and follow button at a fixed width. setData swaps in a new list plus the location and
 * fromPage values and redraws every item. Each bind pushes the adapter's current listener into the
 * holder first. A holder's taps log an analytics event and then either send a follow request or
 * report a photo click. A successful follow marks the user as followed, and the button changes
 * only if the holder still shows that same user.
 */
package com.bralefen.main.feed.linear

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.RecommendUser
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean

class RecommendFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val itemWidth: Int

    private var recommends = ArrayList<RecommendUser>()
    var listener: RecommendFollowView.Listener? = null
    var location = 0
    var fromPage: Int = 0

    init {
        // Width is worked out once at construction: screen width minus three right margins and the
        // left padding, split into 3.5 slots, so three and a half cards are visible. For example,
        // (1080 - 3*20 - 30) / 3.5 = 282.86, which truncates to 282.
        itemWidth = ((DisplayUtils.getScreenWidth()
                - DisplayUtils.getDimen(R.dimen.focus_recommend_follow_item_marigin_right) * 3
                - DisplayUtils.getDimen(R.dimen.focus_recommend_rv_padding_left)) / 3.5).toInt()
    }

    fun setData(recommends: ArrayList<RecommendUser>, location: Int, fromPage: Int) {
        // The caller's list object itself is stored, not copied.
        this.recommends = recommends
        this.location = location
        this.fromPage = fromPage
        notifyDataSetChanged()
    }

    /**
     * Holders pick up the new listener on their next bind.
     */
    fun updateListener(listener: RecommendFollowView.Listener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_recommend_follow_view, parent, false) as LinearLayout
        // Inflating against the parent without attaching still gives the view layout params from
        // that parent, so the width can be set here.
        view.layoutParams.width = itemWidth
        // The location and fromPage passed here are the values at creation time and are not
        // refreshed on bind.
        return ViewHolder(view, listener, location, fromPage)
    }

    override fun getItemCount(): Int {
        return recommends.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ViewHolder, position)
    }

    fun bindHolder(holder: ViewHolder, position: Int) {
        // Setting the listener on every bind lets a listener set after the holder was created
        // reach recycled holders.
        holder.listener = listener
        holder.bind(recommends[position], position)
    }

    class ViewHolder(view: View, var listener: RecommendFollowView.Listener?, private var location: Int, var fromPage: Int) : RecyclerView.ViewHolder(view) {


        private var avatar: SimpleDraweeView?=null
        private var nickname: TextView?=null
        private var reason: TextView?=null
        private var followButton: ImageButton?=null
        /**
         * Records which user this holder shows now, so the async follow reply can tell whether the
         * holder was rebound meanwhile.
         */
        private var boundUser: RecommendUser? = null
        init{
            avatar=view?.findViewById(R.id.avatar) as SimpleDraweeView?
            nickname = view?.findViewById(R.id.tv_user_name) as TextView?
            reason = view?.findViewById(R.id.tv_reason) as TextView?
            followButton = view?.findViewById(R.id.ib_follow) as ImageButton?
        }

        fun bind(user: RecommendUser, position: Int) {
            boundUser = user
            FrescoImageLoader.getInstance().loadImage(avatar, user.avatar)
            nickname?.text = user.nickname
            reason?.text = user.reason
            // A followed user gets a selected, disabled button, so follow cannot be tapped again.
            followButton?.isSelected=user.followed
            followButton?.isEnabled =!user.followed
            // The click listener is rebuilt on each bind, so it captures this bind's user and
            // position.
            followButton?.setOnClickListener { view ->
                val map = HashMap<String, String>()

                // If uid is null, Anchor_ID is left out of the event.
                user.uid?.let { map.put("Anchor_ID", it) }
                map.put("location", position.toString())
                map.put("location No.", location.toString())
                // Any nonzero fromPage is logged as "1"; for example, 5 gives "1".
                map.put("from page", if (fromPage==0) "0" else "1")
                EventAgentWrapper.onEvent(view.context, "click_like_followpage", map)

                followUser(user)

            }


            itemView.setOnClickListener { view ->
                val map = HashMap<String, String>()

                map.put("location", position.toString())
                user.uid?.let { map.put("Anchor_ID", it) }
                map.put("location No.", location.toString())
                map.put("from page", if (fromPage==0) "0" else "1")
                EventAgentWrapper.onEvent(view.context, "click_photo_likepage", map)
                // With no listener the tap is still logged but goes nowhere else.
                if (listener != null) {

                    listener!!.onPhotoClick(user.uid, itemView)
                }
            }

        }

        private fun followUser(user: RecommendUser) {
            // TextUtils.isEmpty is true for null as well as "", so neither sends a request.
            if (TextUtils.isEmpty(user.uid)) return
            UserNetHelper.follow(user.uid!!, "", "", object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean) {

                }

                override fun onFailure(e: HttpError, i: Int, s: String, response: BaseBean) {
                    // On failure a toast is shown and the user's followed flag stays unchanged.
                    ToastUtils.showToast(itemView.context, StringUtils.getString(R.string.lottery_follow_fail), false)
                }

                override fun onResponse(response: BaseBean) {
                    // The data object is updated even if the holder was recycled, so a later bind
                    // of this user shows it as followed.
                    user.followed=true;
                    // Compares by identity; if the holder now shows a different user, its button
                    // is left alone.
                    if (boundUser !== user) return
                    followButton?.isSelected=true
                    followButton?.isEnabled=false;
                }
            })
        }
    }
}
