/*
 * Shows a weekly star task. init inflates the layout and caches the child views. bind fills them
 * from a Star and a Week_task and passes the task to the progress view. The title turns into a
 * tappable arrow only when the given id matches the current user, and taps go to
 * mProgressMissionViewListener.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Star
import com.bralefen.fansgroup.bean.targetbean.Week_task
import com.bralefen.user.UserUtilsLite

class ProgressMissionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :ConstraintLayout(context, attrs, defStyleAttr){
    /**
     * Nullable because findViewById returns null when the id is absent from the layout; every use
     * below goes through a safe call.
     */
    private var titleView: TextView? = null
    private var titleTimeView: TextView? = null
    private var titleTipsView: TextView? = null
    private var missionImage: SimpleDraweeView? = null
    private var targetProgressView: TargetProgressView? = null
    var mProgressMissionViewListener: ProgressMissionViewListener? = null
    init {
        inflate(context, R.layout.progress_mission_view, this)
        titleView = findViewById(R.id.title)
        titleTimeView = findViewById(R.id.title_time)
        missionImage = findViewById(R.id.mission_img)
        titleTipsView = findViewById(R.id.title_tips)
        targetProgressView = findViewById(R.id.targetmissionview)
    }

    fun bind(star: Star?, week_task: Week_task?, auncherId: String){
        targetProgressView?.updateProgress(week_task)
        // A null star sets the title text to null, which clears any text left by an earlier bind.
        titleView?.text = star?.let { "剩余${it.balance}颗星" }
        titleTimeView?.text = week_task?.text_1
        titleTipsView?.text = week_task?.text_2
        // Both branches set the drawable and the click listener, so a later bind for another user
        // replaces the arrow and the handler that an earlier bind left behind.
        if (TextUtils.equals(auncherId, UserUtilsLite.getUserId())){
            titleView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fan_arrow, 0)
            titleView?.setOnClickListener {
                // The listener is read at click time, so setting it after bind still takes effect.
                mProgressMissionViewListener?.onClick3()
            }
        }else{
            titleView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            titleView?.setOnClickListener(null)
        }
    }

    interface ProgressMissionViewListener{
        fun onClick3()
    }
}
