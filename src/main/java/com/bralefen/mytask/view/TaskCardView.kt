/*
 * Shows one card as a full-width image on a white frame. setCard loads the CardInfo image, and
 * when the card has a target it makes the whole card clickable: a click sends a click event
 * carrying the target as its url, then hands the target to JumpUtils.H5Inner to start.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils

class TaskCardView(context: Context?) : FrameLayout(context) {


    var sdv: SimpleDraweeView? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        var mInflater = LayoutInflater.from(context)
        // Inflated without attaching so that the next line can add it as the frame's only child.
        sdv = mInflater.inflate(R.layout.task_image, this, false) as SimpleDraweeView
        addView(sdv)
        setBackgroundColor(context?.resources?.getColor(android.R.color.white) ?: 0)
    }

    fun setCard(cardInfo: CardInfo) {
        FrescoImageLoader.getInstance().loadImage(sdv, cardInfo.image)
        if (!TextUtils.isEmpty(cardInfo.target)) {
            setOnClickListener {
                var map = HashMap<String, String>()
                map?.put("url", cardInfo.target)
                EventAgentWrapper.onEvent(context, "rc_banner_btn_click", map)
                JumpUtils.H5Inner.create(cardInfo.target).start(context)
            }
        }
    }

}
