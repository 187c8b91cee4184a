/*
 * Dialog listing how each source adds experience. It inflates its own layout when built and keeps
 * one TextView per source; a caller fills them through updateDescriptions. showPlaceholderText
 * puts the same fixed text in every line when real values are not available.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog

class TaskHowUpdateDialog(context: Context) : CustomBaseDialog(context) {

    val mContext: Context = context
    var rootView: View? = null
    var giftDesc: TextView? = null
    var sunDesc: TextView? = null
    var watchDesc: TextView? = null
    var videoDesc: TextView? = null
    var shareDesc: TextView? = null
    var signDesc: TextView? = null

    init {
        initViews()
    }

    fun initViews() {
        // Inflated with no parent and set as the dialog content; the close icon inside it
        // dismisses the dialog.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_task_how_update, null)
        setContentView(rootView)
        rootView?.findViewById<View?>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        giftDesc = rootView?.findViewById(R.id.tv_gift_how_update_desc)
        sunDesc = rootView?.findViewById(R.id.tv_sun_how_update_desc)
        watchDesc = rootView?.findViewById(R.id.tv_watch_how_update_desc)
        videoDesc = rootView?.findViewById(R.id.tv_video_how_update_desc)
        shareDesc = rootView?.findViewById(R.id.tv_share_how_update_desc)
        signDesc = rootView?.findViewById(R.id.tv_sign_how_update_desc)
    }

    /**
     * Each value is formatted into its own string resource, so arguments must come in the order
     * gift, sun, watch, video, share, sign; a view missing from the layout is skipped by the safe
     * calls.
     */
    fun updateDescriptions(
            giftValue: String?,
            sunValue: String?,
            watchValue: String?,
            videoValue: String?,
            shareValue: String?,
            singValue: String?
    ) {
        giftDesc?.text = context.getString(R.string.task_gift_how_update_desc, giftValue)
        sunDesc?.text = context.getString(R.string.task_sun_how_update_desc, sunValue)
        watchDesc?.text = context.getString(R.string.task_watch_how_update_desc, watchValue)
        videoDesc?.text = context.getString(R.string.task_video_how_update_desc, videoValue)
        shareDesc?.text = context.getString(R.string.task_share_how_update_desc, shareValue)
        signDesc?.text = context.getString(R.string.task_sign_how_update_desc, singValue)
    }

    fun showPlaceholderText() {
        updateDescriptions("xxx", "xxx", "xxx", "xxx", "xxx", "xxx")
    }
}
