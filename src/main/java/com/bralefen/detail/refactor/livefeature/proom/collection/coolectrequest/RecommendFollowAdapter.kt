/*
 * Shows a horizontal row of recommended rooms, each with an avatar, a name, a room ID and a
 * collect button. updateData swaps in the list and counters and redraws every row. Each bind
 * refreshes the holder's listener and followCount, then fills the views from one RecommendUser.
 * Tapping the button logs an event and sends a collect request. Its callback writes isCollect on
 * the shared RecommendUser, so the state survives recycling, and repaints only if the holder still
 * shows that same user. Tapping the row forwards the user to the listener.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.RecommendUser
import com.bralefen.env.AppEnvLite
import com.bralefen.main.feed.linear.RecommendFollowView
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.lidroid.xutils.BaseBean

class RecommendFollowAdapter : RecyclerView.Adapter<RecommendFollowAdapter.ViewHolder>() {

    /**
     * After updateData this holds the caller's own list rather than a copy, and rows read from it
     * by index.
     */
    private var recommends: ArrayList<RecommendUser> = ArrayList()
    private var listener: RecommendFollowView.Listener? =null

    //宽度的处理
    private val itemWidth = ((DisplayUtils.getScreenWidth()
            - 3 * DisplayUtils.getDimen(R.dimen.focus_recommend_follow_item_marigin_right)
            - DisplayUtils.getDimen(R.dimen.focus_recommend_rv_padding_left))
            / 3.5).toInt()

    var followCount = 0
    var position = 0

    /**
     * Replaces the list and counters, then notifyDataSetChanged rebinds every visible row; there
     * is no diffing, so one changed item still redraws them all.
     */
    fun updateData(mRecommends: ArrayList<RecommendUser>, position: Int, followCount: Int) {
        this.recommends = mRecommends
        this.position = position
        this.followCount = followCount
        notifyDataSetChanged()
    }

    /**
     * Every row is forced to itemWidth, which is the screen width minus three item right margins
     * and the list's left padding, divided by 3.5 so three full items and half of a fourth are
     * visible; for example 1080 − 3×20 − 30 = 990, and 990 / 3.5 truncates to 282 px.
     */
    override fun onCreateViewHolder(parent: ViewGroup, index: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.recomendproom_item_view, parent, false)
        // The cast requires the layout's root to be a LinearLayout or it throws
        // ClassCastException; layoutParams is non-null because inflate was given the parent.
        val item = view as LinearLayout
        (item.layoutParams).width = itemWidth

        // Holders capture position at creation; listener and followCount are refreshed on each
        // bind.
        return ViewHolder(item,listener,position, followCount)
    }

    override fun getItemCount(): Int {
        return recommends.size
    }

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        holder.listener = listener
        holder.followCount = followCount
        holder.bind(recommends[index],index)
    }
    class ViewHolder(
        view: View?,
        var listener: RecommendFollowView.Listener?,
        private var position: Int,
        var followCount: Int
    ) : RecyclerView.ViewHolder(view!!) {
        private var avatarView: SimpleDraweeView? = view?.findViewById(R.id.avatar)
        private var nameView: TextView? = view?.findViewById(R.id.tv_user_name)
        private var reasonView: TextView? = view?.findViewById(R.id.tv_reason)
        private var followButton: TextView? = view?.findViewById(R.id.ib_follow)
        /**
         * Holds the user this holder shows right now; request callbacks compare against it so they
         * do not repaint a row that was recycled for another user.
         */
        private var boundUser: RecommendUser? = null

        /**
         *   绑定数据
         */
        fun bind(user: RecommendUser,index: Int) {
            boundUser = user
            FrescoImageLoader.getInstance().loadImage(avatarView, user.avatar)
            nameView?.text = user.prname
            reasonView?.text = "房间ID:${user.prid}"
            // isCollect must be non-null here or !! throws; a collected room gets a disabled grey
            // label so it cannot be collected twice.
            if (user.isCollect!!) {
                followButton?.setBackgroundResource(R.drawable.transparentdrawable)
                followButton?.text = "已收藏"
                followButton?.setTextColor(Color.parseColor("#999999"))
                followButton?.isEnabled=false
            } else {
                followButton?.setBackgroundResource(R.drawable.proomback_icon)
                followButton?.text = "收藏"
                followButton?.setTextColor(Color.parseColor("#ffffff"))
                followButton?.isEnabled=true
            }
            followButton?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),"public_house_collection", "from", "follow_room")
                    //请求数据
                    sendCollectRequest(user)
                }
            })
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    listener?.onUserClick(user,itemView)
                }
            })
        }

        private fun sendCollectRequest(user: RecommendUser) {
            // With an empty room ID no request is sent and the button keeps its current look.
            if(TextUtils.isEmpty(user.prid)){
                return
            }
            //请求数据网络
            val listener: ModelRequestListener<BaseBean> = object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean) {
                }
                override fun onResponse(response: BaseBean?) {
                    updateCollectState(response)
                }
                override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean) {
                    onCollectFailure(e, errno, msg, response)
                }

                //更新数据
                private fun updateCollectState(bean: BaseBean?) {
                    // Only a non-null body with errno 0 counts as collected; any other response
                    // sets the flag to false.
                    if (bean != null && bean.errno == 0) {
                        user.isCollect = true
                    } else {
                        user.isCollect = false
                    }
                    // The flag is stored on the user even when the holder has moved on, so the
                    // next bind of that user shows the result.
                    if (boundUser !== user) return
                    if (user.isCollect!!) {
                        followButton?.setBackgroundResource(R.drawable.transparentdrawable)
                        followButton?.text = "已收藏"
                        followButton?.setTextColor(Color.parseColor("#999999"))
                        followButton?.isEnabled=false
                    } else {
                        followButton?.setBackgroundResource(R.drawable.proomback_icon)
                        followButton?.text = "收藏"
                        followButton?.setTextColor(Color.parseColor("#ffffff"))
                        followButton?.isEnabled=true
                    }

                }
                //网络失败处理
                private fun onCollectFailure(e: HttpError, errno: Int, msg: String, response: BaseBean) {
                    user.isCollect = false //置为未收藏
                    // errno 1099 is the one failure code treated as collected, so the button turns
                    // disabled instead of staying clickable.
                    if (errno == 1099) {
                        user.isCollect = true
                    }
                    if (boundUser !== user) return
                    if (user.isCollect!!) {
                        followButton?.setBackgroundResource(R.drawable.transparentdrawable)
                        followButton?.text = "已收藏"
                        followButton?.setTextColor(Color.parseColor("#999999"))
                        followButton?.isEnabled=false
                    } else {
                        followButton?.setBackgroundResource(R.drawable.proomback_icon)
                        followButton?.text = "收藏"
                        followButton?.setTextColor(Color.parseColor("#ffffff"))
                        followButton?.isEnabled=true
                    }
                }
            }
            // Starts the request; the listener captures both user and this holder, and its
            // callbacks update them when the request answers.
            ProomCollectRequest.collectProom(user.prid, listener)
        }
    }

    /**
     * setListener and setItemListener set the same field; holders receive it only on their next
     * bind, so rows already on screen keep the old listener until they are rebound.
     */
    fun setListener(listener: RecommendFollowView.Listener?) {
        this.listener = listener
    }

    fun getListener():RecommendFollowView.Listener? {
        return  this.listener
    }
    fun setItemListener(listener: RecommendFollowView.Listener?) {
        this.listener = listener
    }
}
