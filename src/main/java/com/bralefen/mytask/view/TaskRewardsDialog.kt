/*
 * Shows a dialog listing task rewards. The constructor inflates the layout and wires the close
 * button, so showReward works right after construction. Each showReward call clears the content
 * area and sets the title and close text. It then adds either the one reused single-reward view or
 * one GetRewardMultiView per item.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.utils.StringUtils

class TaskRewardsDialog(context: Context) : CustomBaseDialog(context) {

    val dialogContext: Context = context
    var rootView: View? = null
    var contentLayout: LinearLayout? = null
    var closeView: TextView? = null
    var titleView: TextView? = null
    var singleRewardView: GetRewardSingleView? = null

    init {
        initViews()
    }

    fun initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_task_get_reward, null)
        singleRewardView = GetRewardSingleView(dialogContext)
        setContentView(rootView)
        contentLayout = rootView?.findViewById(R.id.layout_content_gift)
        closeView = rootView?.findViewById(R.id.iv_close)
        titleView = rootView?.findViewById(R.id.tv_reward_title)
        closeView?.setOnClickListener {
            dismiss()
        }
    }

    fun showReward(rewardBean: TaskRewardBean) {
        if (titleView != null) {
            // This runs before the item list check, so the current title is wrapped in the bold
            // string even when the bean carries no items.
            titleView?.text = Html.fromHtml(StringUtils.getString(R.string.task_bold_text, titleView?.text))
        }
        // Clearing first removes the reused single view from its parent, so adding it again later
        // does not fail because it already has a parent.
        contentLayout?.removeAllViews()
        // Returns when dialog, content or item_list is null, which leaves the content area empty.
        rewardBean.dialog?.content?.item_list ?: return
        titleView?.text = Html.fromHtml(StringUtils.getString(R.string.task_bold_text, rewardBean.dialog?.title ?: ""))
        closeView?.text = rewardBean.dialog?.cancel_txt
        // One item uses the shared single view, more than one item adds a new multi view per item,
        // and an empty list adds nothing.
        if (rewardBean.dialog.content.item_list.size == 1) {
            singleRewardView?.bindReward(rewardBean)
            contentLayout?.addView(singleRewardView)
        } else if (rewardBean.dialog.content.item_list.size > 1) {
            for (it in rewardBean.dialog.content.item_list) {
                val view = GetRewardMultiView(context)
                view.bindItem(it)
                contentLayout?.addView(view)
            }
        }
    }
}
