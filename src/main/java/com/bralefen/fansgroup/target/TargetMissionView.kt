/*
 * Shows one target task. init inflates the layout and binds the fixed child views. bind fills the
 * texts, icon and progress bar from a Task. The action button is hidden when button_text is empty.
 * Otherwise, its state depends on is_open and on whether the current user matches the given id.
 * Clicks and some visibility choices go to mTargetMissionViewListener, which bind dereferences
 * with !! for a closed task or a non-owner, so it has to be set before bind in those cases.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Task
import com.bralefen.fansgroup.view.HorizontalProgressBarV2
import com.bralefen.network.HttpUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils

class TargetMissionView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr){

    companion object {
        private const val TAG_ID = 1
        
    }

    private val titleView: TextView
    private val titleTimeView: TextView
    private val titleTipsView: TextView
    private val missionImage: SimpleDraweeView
    private val missionTitleView: TextView
    private val buttonView: TextView
    private val progressBar: HorizontalProgressBarV2
    /**
     * Set by bind so isSelfAuncher can compare it with the logged-in user; null until the first
     * bind.
     */
    private var auncherId: String? = null

    var mTargetMissionViewListener: TargetMissionViewListener? = null

    init {
        inflate(context, R.layout.target_mission_view, this)
        titleView = findViewById(R.id.title)
        titleTimeView = findViewById(R.id.title_time)
        titleTipsView = findViewById(R.id.title_tips)
        missionImage = findViewById(R.id.mission_img)
        missionTitleView = findViewById(R.id.mission_title)
        buttonView = findViewById(R.id.btn)
        progressBar = findViewById(R.id.h_progress_bar)
    }

    /**
     * TextUtils.equals is null-tolerant and returns true when both ids are null.
     */
    fun isSelfAuncher(): Boolean = TextUtils.equals(auncherId, UserUtilsLite.getUserId())

    fun bind(targetMissionBean: Task, auncherId: String){
        this.auncherId = auncherId
        titleView.text = targetMissionBean.name
        titleTimeView.text = targetMissionBean.text_1
        titleTipsView.text = targetMissionBean.text_2
        missionTitleView.text = targetMissionBean.task_name
        // TextUtils.isEmpty treats null and "" alike, and either one hides the button.
        if (TextUtils.isEmpty(targetMissionBean.button_text)){
            buttonView.visibility = View.GONE
        } else{
            buttonView.visibility = View.VISIBLE
            buttonView.text = targetMissionBean.button_text
            // Only is_open == 1 counts as open; 0 or any other value takes the disabled branch
            // below.
            if (targetMissionBean.is_open == 1){
                buttonView.isEnabled = true
                if (isSelfAuncher()){
                    buttonView.setOnClickListener {
                        // For the owner, an offline device gets a toast and the click stops there,
                        // so onButtonClick is only called with a network.
                        if (!HttpUtils.isNetworkAvailable(context)) {
                            ToastUtils.showToast(context, R.string.network_disabled)
                            return@setOnClickListener
                        }
                        mTargetMissionViewListener?.onButtonClick()
                    }
                }else{
                    if (targetMissionBean.isGiftReleated()) {
                        // For a gift task seen by another user, shouldHide returning false hides
                        // the button, and true keeps it shown.
                        if (!mTargetMissionViewListener?.shouldHide(context)!!){
                            buttonView.visibility = View.GONE
                        }
                    }
                    buttonView.setOnClickListener {
                        // The fans group check comes first, so a task that is both fans-group and
                        // gift related goes to onFansGroupClick only.
                        if (targetMissionBean.isFansGroupReleated()) {
                            mTargetMissionViewListener?.onFansGroupClick()
                        } else if (targetMissionBean.isGiftReleated()) {
                            mTargetMissionViewListener?.onGiftClick(context)
                        }
                    }
                }
            }else{
                // A closed task keeps its text but can't be pressed; the same shouldHide rule as
                // above decides whether it is shown at all.
                buttonView.isEnabled = false
                if (!mTargetMissionViewListener?.shouldHide(context)!!){
                    buttonView.visibility = View.GONE
                }
            }

        }
        FrescoImageLoader.getInstance().loadImage(missionImage, targetMissionBean.icon)
        // Runs on every bind whatever the button state: total is the maximum and process the
        // current value.
        progressBar.setMaxAndProgress(targetMissionBean.total, targetMissionBean.process, true)
    }

    interface TargetMissionViewListener{
        fun onButtonClick()
        fun onFansGroupClick()
        fun onGiftClick(context: Context)
        fun shouldHide(context: Context): Boolean
    }
}
