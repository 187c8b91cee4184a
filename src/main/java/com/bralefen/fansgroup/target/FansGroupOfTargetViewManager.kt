/*
 * Drives the fans group target screen: the fragment inflates the layout whose id count returns and
 * hands the root to addContentView, which looks up the content list, the progress header and the
 * loading, empty and error views. The presenter, set through attachPresenter, switches among the
 * four state methods and calls showTarget with a TargetTaskBean to fill the list. The presenter
 * also acts as listener for the progress header and for each row, so attachPresenter must run
 * before showTarget or any refresh click.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading

/**
 * desc   :团目标ViewManager实现
 */
class FansGroupOfTargetViewManager : FansGroupOfTargetContract.ViewManager {

    /**
     * Joins the listener interfaces of the three row views into one type.
     */
    interface ViewManagerListener :
            TargetMissionView.TargetMissionViewListener,
            ProgressMissionView.ProgressMissionViewListener,
            FansTargetMissionView.FansTargetMissionViewListener

    private lateinit var mTargetPresenter : FansGroupOfTargetContract.Presenter

    private lateinit var mView : View
    private lateinit var progressMissionView: ProgressMissionView
    private lateinit var content:LinearLayout
    private lateinit var mEmptyView: ViewEmpty
    private lateinit var mViewError: ViewError
    private lateinit var mViewLoading: ViewLoading

    /**
     * Gives a layout resource id, not a number of items; the fragment inflates it in onCreateView.
     */
    override val count: Int get() = R.layout.fragment_fans_group_target

    /**
     * Reads the root view, so it throws until addContentView has run.
     */
    override val context: Context get() = mView.context

    override fun addContentView(view: View) {
        mView = view
        view.run {
            progressMissionView = findViewById(R.id.progressmissionview)
            content = findViewById(R.id.content)
            mEmptyView = findViewById(R.id.viewempty)
            mViewError = this.findViewById(R.id.error_view)
            mViewError.setBackgroundColor(Color.TRANSPARENT)
            mViewLoading = findViewById(R.id.loading_view)
            mEmptyView.setWrapContent(context.resources.getDimensionPixelOffset(R.dimen.fans_group_loading_margin))
            mEmptyView.setEmptyBackgroundColor(Color.TRANSPARENT)
            // The retry button reruns the presenter's load through onResume; a click before
            // attachPresenter would hit an uninitialized lateinit field.
            mViewError.refresh_btn.setOnClickListener { mTargetPresenter.onResume() }
        }
    }

    override fun attachPresenter(presenter: FansGroupOfTargetContract.Presenter) {
        mTargetPresenter = presenter
    }

    override fun showLoading() {
        content.visibility = View.GONE
        mEmptyView.visibility = View.GONE
        mViewError.visibility = View.GONE
        mViewLoading.visibility = View.VISIBLE
    }

    override fun showError() {
        content.visibility = View.GONE
        mEmptyView.visibility = View.VISIBLE
        mViewError.visibility = View.GONE
        mViewLoading.visibility = View.GONE
    }

    override fun showContent() {
        content.visibility = View.VISIBLE
        mEmptyView.visibility = View.GONE
        mViewError.visibility = View.GONE
        mViewLoading.visibility = View.GONE
    }

    override fun showEmpty() {
        content.visibility = View.GONE
        mEmptyView.visibility = View.GONE
        mViewError.visibility = View.VISIBLE
        mViewLoading.visibility = View.GONE
    }


    /**
     * Each call replaces the rows an earlier call put in content.
     */
    override fun showTarget(bean: TargetTaskBean, auncherId: String) {
        progressMissionView.bind(bean.star,bean.week_task,auncherId)
        progressMissionView.mProgressMissionViewListener = mTargetPresenter

        // Clearing first keeps rows from piling up across calls, while the progress header above
        // is rebound in place rather than recreated.
        content.removeAllViews()
        for (task in bean.task){
            var view = TargetMissionView(mView.context)
            view.mTargetMissionViewListener = mTargetPresenter
            content.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            view.bind(task,auncherId)
        }
        // The rule row is appended only when rule_url is neither null nor empty; for example,
        // three tasks with a rule url leave four children in content, and three tasks without one
        // leave three.
        if (!TextUtils.isEmpty(bean.rule_url)){
            var view = FansTargetMissionView(mView.context)
            view.setData(bean.rule_url)
            // The cast throws ClassCastException if the presenter does not implement this
            // listener.
            view.setMFansTargetMissionView(mTargetPresenter as FansTargetMissionView.FansTargetMissionViewListener)
            content.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }


}
