/*
 * Shows a single clickable title row for a rule link. setData stores the url, and a tap on the
 * title passes the view's context and that url to the listener set through
 * setMFansTargetMissionView; with no listener, the tap does nothing.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.fansgroup.R

class FansTargetMissionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
    private var titleView: TextView? = null
    var listener: FansTargetMissionViewListener? = null
        private set

    interface FansTargetMissionViewListener {
        fun onTargetClick(context:Context,url: String)
    }

    fun setMFansTargetMissionView(listener: FansTargetMissionViewListener?) {
        this.listener = listener
    }

     /**
      * Tapping the title before setData throws, since the url is lateinit.
      */
     lateinit var url: String

    init {
        View.inflate(context, R.layout.fans_target_mission_view,this)
        titleView = findViewById(R.id.title)
        this.titleView?.setOnClickListener {listener?.onTargetClick(context,url) }
    }

    fun setData(rule_url:String){
        url = rule_url
    }
}
