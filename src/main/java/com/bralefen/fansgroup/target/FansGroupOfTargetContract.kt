/*
 * Declares the view and presenter roles for the fan-group target screen. The presenter attaches a
 * ViewManager and a fragment interface, loads task data with refreshData, and notifies an optional
 * GroupFragmentTargetListener when the fan group is clicked.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.view.View
import com.bralefen.fansgroup.base.FansGroupFragmentInterface
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.mvp.BasePresenter
import com.bralefen.mvp.BaseViewManger

class FansGroupOfTargetContract {

    interface ViewManager : BaseViewManger<Presenter> {
        fun showTarget(targetTaskBean: TargetTaskBean, anchorId: String)
        fun showLoading()
        fun showEmpty()
        fun showContent()
        fun showError()

        val context: Context
        val count: Int
        fun addContentView(view: View)
    }

    interface Presenter : BasePresenter, FansGroupOfTargetViewManager.ViewManagerListener {
        fun attachView(viewManager: ViewManager)
        fun attachFragmentInterface(fragmentInterface: FansGroupFragmentInterface)

        /**
         * The presenter runs onFailure when the request fails or the data is incomplete, and runs
         * onSuccess just before it stores and shows the task.
         */
        fun refreshData(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?)
        fun setGroupFragmentTargetListener(groupFragmentTargetListener: GroupFragmentTargetListener)
        fun clearGroupListener()


        fun updateAnchorId(anchorId: String)
        fun onResume()
    }

    // 统一跟新，监听
    interface GroupFragmentTargetListener {
        fun onTargetUpdated()
    }
}
