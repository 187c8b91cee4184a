/*
 * Drives the fan-group target screen by loading the anchor's task through the use case and
 * switching the view between loading, content, empty and error states. onResume loads only while
 * nothing is cached, and onButtonClick opens the mission task and then reloads. attachView,
 * attachFragmentInterface and updateAnchorId must run first, because their fields are read without
 * null checks.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.text.TextUtils
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.base.FansGroupFragmentInterface
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.h5.H5UrlConstants
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

class FansGroupOfTargetPresenter(val targetListener: InjectHelper.AllTargetInterface, val getFansGroupOfTargetUseCase: GetFansGroupOfTargetUseCase):FansGroupOfTargetContract.Presenter {
    lateinit var viewManager: FansGroupOfTargetContract.ViewManager
    lateinit var fansGroupFragmentListener: FansGroupFragmentInterface
    /**
     * Holds at most one task, the last complete result. Whether it is empty decides if onResume
     * loads, and whether a failure shows the empty state or keeps the current content.
     */
    var targetTasks: List<TargetTaskBean> = emptyList()
    var anchorId:String?=null
    private var groupListener: FansGroupOfTargetContract.GroupFragmentTargetListener? = null

    override fun onResume() {
        if (targetTasks.isEmpty()) {
            // 数据为空时，才决定进度Loading
            viewManager.showLoading()
            // A failed reload keeps any earlier task on screen. With one cached the content stays,
            // and with none the empty state is shown.
            refreshData(onSuccess = {
                viewManager.showContent()
            }, onFailure = {
                if (targetTasks.isEmpty()) {
                    viewManager.showEmpty()
                } else {
                    viewManager.showContent()
                }
            })
        }
    }

    override fun updateAnchorId(anchorId: String) {
        this.anchorId = anchorId
    }


    override fun attachView(viewManager: FansGroupOfTargetContract.ViewManager) {
        this.viewManager = viewManager
        viewManager.attachPresenter(this)
    }


    override fun refreshData(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        val params = GetFansGroupOfTargetParams(anchorId!!)
        getFansGroupOfTargetUseCase.run(params) { result ->
            result.fold({
                onFailure?.invoke()!!
            }, { it ->
                if (it.star == null || it.task== null) {
                    if (targetTasks.isEmpty()) {
                        viewManager.showError()
                    }
                    onFailure?.invoke()!!
                } else {
                    // onSuccess runs before targetTasks is assigned, so during the callback the
                    // list still holds the previous result.
                    onSuccess?.invoke()!!
                    targetTasks = listOf(it)
                    viewManager.showTarget(it,anchorId!!)
                }
            })
        }
    }

    override fun setGroupFragmentTargetListener(groupFragmentTargetListener: FansGroupOfTargetContract.GroupFragmentTargetListener) {
        this.groupListener = groupFragmentTargetListener
    }

    override fun clearGroupListener() {
        this.groupListener = null
    }

    override fun onFansGroupClick() {
        groupListener?.onTargetUpdated()
    }

    override fun onButtonClick() {
        fansGroupFragmentListener.showLoading(false)
        // The fragment's loading indicator stays up through the follow-up refresh and is hidden in
        // each of the three outcomes.
        getFansGroupOfTargetUseCase.openMissionTask { result ->
            result.fold({
                fansGroupFragmentListener.hideLoading()
                // The server message is preferred. A null or empty message falls back to the fixed
                // network text.
                val text = if (!TextUtils.isEmpty(it.message)) {
                    it.message
                } else {
                    "网络不可用，请稍后重试"
                }
                ToastUtils.showToast(viewManager.context, text)
            }, {
                refreshData(onSuccess = {
                    viewManager.showContent()
                    fansGroupFragmentListener.hideLoading()
                    fansGroupFragmentListener.refreshData(false)
                }, onFailure = {

                    fansGroupFragmentListener.hideLoading()
                    val text = "加载失败，请重试"
                    ToastUtils.showToast(viewManager.context, text)
                })
            })
        }
    }

    override fun shouldHide(context: Context): Boolean {
        // Returns the injected interface's isEnabled result unchanged.
        return targetListener.isEnabled(context)
    }


    override fun onGiftClick(context: Context) {
        targetListener.onClick2(context)
    }

    override fun onTargetClick(context: Context, url: String) {
        // Opens the url in a transparent, non-fullscreen inner web view with sharing off, passing
        // the anchor id as the user id.
        JumpUtils.H5Inner.create(url).showShare(false)
                .fullScreen(false).transparent(true).userId(anchorId)
                .description(StringUtilsLite.getString(R.string.fans_group_descritpion)).start()
    }


    override fun attachFragmentInterface(fansGroupFragmentInterface: FansGroupFragmentInterface) {
        this.fansGroupFragmentListener = fansGroupFragmentInterface
    }


    override fun onClick3() {
        openH5Page(url= H5UrlConstants.FANS_GROUP_TARGET_URL)
    }
}
