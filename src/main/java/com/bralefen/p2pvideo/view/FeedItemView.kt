/*
 * Displays one user card with a cover image, name, status, signature and city taken from a
 * BeanList. bind stores the bean and fills the views. Tapping the cover hands the stored bean to
 * mClickCallBack. onMeasure forces the inner container to a square as wide as this view.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.main.feed.stagged.StaggeredColors
import com.bralefen.p2pvideo.P2PListAdapter
import com.bralefen.p2pvideo.bean.BeanList

class FeedItemView : RelativeLayout {
    companion object {

        /**
         * These values are compared with BeanList.status in bind.
         */
        val STATE_NONE = 0//勿扰
        val STATE_BUSY = 1//忙碌
        val STATE_ONLINE = 2//在线
    }

    private var coverImage: SimpleDraweeView? = null
    var mBeanList: BeanList? = null
    private var stateView: TextView? = null
    private var localView: TextView? = null
    private var signView: TextView? = null
    private var nameView: TextView? = null
    var mClickCallBack: P2PListAdapter.ClickCallBack? = null
    private var container: View? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.activity_item_view, this, true)
        bindViews()
    }


    fun bindViews() {
        coverImage = findViewById(R.id.coverimage)
        stateView = findViewById(R.id.state_tv)
        localView = findViewById(R.id.local_tv)
        container = findViewById(R.id.container)
        signView = findViewById(R.id.sign_tv)
        nameView = findViewById(R.id.name_tv)
        coverImage?.setOnClickListener {
            // Checked at tap time, so a card bound with null ignores taps.
            if (mBeanList != null) {
                mClickCallBack?.onClick(mBeanList!!)
            }
        }
    }

    fun bind(beanList: BeanList?) {
        this.mBeanList = beanList
        nameView?.text = beanList?.nickname
        // For example, status 2 shows 在线 and 1 shows 忙碌. Any other value, or a null bean, shows
        // 勿扰.
        if (beanList != null && beanList.status == STATE_ONLINE) {
            stateView?.text = "在线"
        } else if (beanList != null && beanList.status == STATE_BUSY) {
            stateView?.text = "忙碌"
        } else {
            stateView?.text = "勿扰"
        }

        signView?.text = beanList?.sig
        localView?.text = beanList?.city
        // Each bind takes the next colour in sequence, so the colour depends on bind order, not on
        // the bean.
        coverImage?.setBackgroundColor(StaggeredColors.nextColor())
        FrescoImageLoader.getInstance().loadImage(coverImage, beanList?.cover)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specSize = MeasureSpec.getSize(widthMeasureSpec)
        // Resizes the container before super measures the children. For example, a width of 360 px
        // makes the container 360 × 360.
        val param = this.container?.layoutParams
        param?.width = specSize
        param?.height = specSize
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


}
