/*
 * Builds the fans-group privilege page on the view side and passes user actions to the presenter.
 * showTipView finds the views: every privilege icon and label opens the description page for the
 * current anchor, and choosing a price turns the open button on or off. showClubPrices fills the
 * price list, and a tap on the button sends the selected day count to checkUserAndJoin. The
 * presenter answers through setLoading, the recharge prompt in closeDialog, and showJoinConfirm,
 * which follows the anchor before joinClub. attachPresenter must run before any click, and
 * showTipView before the other methods, because they use the views and context it stores.
 */
package com.bralefen.fansgroup.privilege

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.FollowHelperV2
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.viewv2.FansGroupPriceView
import com.bralefen.mvp.BasePresenter
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.views.common.BlackBGViewLoading

class FansGroupOfPrivilegeViewManager : FansGroupOfPrivilegeContract.ViewManager {
    companion object {
        val TAG = FansGroupOfPrivilegeViewManager::class.java.simpleName
    }

    /**
     * Set only through attachPresenter or setPresenter; a click before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var privilegePresenter: FansGroupOfPrivilegeContract.Presenter

    private var context: Context? = null
    var privilegeMedalImage: ImageView? = null
    var fansLotteryImage: ImageView? = null
    var privilegeGiftImage: ImageView? = null
    var helpAnchorImage: ImageView? = null


    /**
     * anchorUid is read when the click happens, so the latest value from showTipView or
     * showClubPrices is used; a null id makes the click do nothing.
     */
    var clickListener: View.OnClickListener = View.OnClickListener {
        anchorUid?.run {
            privilegePresenter.openDescriptionPage(this)
        }
    }

    var privilegeMedalText: TextView? = null

    var fansLotteryText: TextView? = null

    var privilegeGiftText: TextView? = null

    var helpAnchorText: TextView? = null


    var openClubButton: TextView? = null

    var priceView: FansGroupPriceView? = null

    var anchorUid: String? = null
    var clubId: String? = null

    var loadingView: BlackBGViewLoading? = null


    override fun getContext(): Context? {
        return context
    }

    /**
     * Returns a layout resource id, which the fragment inflates in onCreateView.
     */
    override fun getClubLevel(): Int {
        return R.layout.fragment_fans_group_of_privilege
    }

    override fun showTipView(view: View, anchorUid: String?) {
        // The context stored here is the only one used later by closeDialog and showJoinConfirm.
        context = view.context
        this.anchorUid = anchorUid
        privilegeMedalImage = view.findViewById(R.id.iv_privilege_medal)
        privilegeMedalImage?.setOnClickListener(clickListener)

        fansLotteryImage = view.findViewById(R.id.iv_fans_lottery)
        fansLotteryImage?.setOnClickListener(clickListener)

        privilegeGiftImage = view.findViewById(R.id.iv_privilege_gift)
        privilegeGiftImage?.setOnClickListener(clickListener)

        helpAnchorImage = view.findViewById(R.id.iv_help_anchor)
        helpAnchorImage?.setOnClickListener(clickListener)

        privilegeMedalText = view.findViewById(R.id.tv_privilege_medal)
        privilegeMedalText?.setOnClickListener(clickListener)

        fansLotteryText = view.findViewById(R.id.tv_fans_lottery)
        fansLotteryText?.setOnClickListener(clickListener)

        privilegeGiftText = view.findViewById(R.id.tv_privilege_gift)
        privilegeGiftText?.setOnClickListener(clickListener)

        helpAnchorText = view.findViewById(R.id.tv_help_anchor)

        helpAnchorText?.setOnClickListener(clickListener)

        priceView = view.findViewById(R.id.fans_group_price_view)
        priceView?.setClickListener(object : FansGroupPriceView.ClickListener {
            override fun onPriceSelected(position: Int, bean: FansGroupPriceBean?) {
                LivingLog.e(TAG, "**FansGroupPriceView.ClickListener.onClick**position=" + position + ",bean=" + bean)
                // A null bean or a bean with day 0 disables the button; for example, a 30-day
                // price enables it.
                if (bean != null && bean.day > 0) {
                    openClubButton?.isEnabled = true
                } else {
                    openClubButton?.isEnabled = false
                }
            }
        })

        // The price listener reaches openClubButton through a safe call, so a selection reported
        // before this assignment has no effect.
        openClubButton = view.findViewById(R.id.tv_open_fans_group_button)
        openClubButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                LivingLog.e(TAG, "开通粉丝团按钮被点击了!PriceBean=" + priceView?.getSelectedPriceBean() + ",anchorUid=" + anchorUid + ",clubId=" + clubId)
                // The day check is repeated here, so a click only joins with a positive day count.
                val day = priceView?.getSelectedPriceBean()?.day
                if (priceView?.getSelectedPriceBean() != null && day != null && day > 0) {
                    privilegePresenter.checkUserAndJoin(anchorUid, clubId, day)
                }
            }
        })
        loadingView = view.findViewById(R.id.black_loading_view)
    }

    override fun attachPresenter(presenter: FansGroupOfPrivilegeContract.Presenter) {
        setPresenter(presenter)
    }

    fun setPresenter(presenter: FansGroupOfPrivilegeContract.Presenter) {
        this.privilegePresenter = presenter
    }

    override fun showClubPrices(priceBeanList: List<FansGroupPriceBean>?, anchorUid: String?, clubId: String?, groupLevel: Int) {
        LivingLog.e(TAG, "##FansGroupOfPrivilegeViewManager.refreshData##priceBeanList=" + priceBeanList + ",anchorUid=" + anchorUid + ",clubId=" + clubId + ",groupLevel=" + groupLevel)
        // These ids replace the ones from showTipView and are what later icon and button clicks
        // use.
        this.anchorUid = anchorUid
        this.clubId = clubId
        if (priceView?.visibility != View.VISIBLE) {
            priceView?.visibility = View.VISIBLE
        }
        if (openClubButton?.visibility != View.VISIBLE) {
            openClubButton?.visibility = View.VISIBLE
        }
        priceView?.setData(priceBeanList, groupLevel)
        // Selects the first price. In the next lines the button's background comes from the stage
        // config for groupLevel, and it is enabled only if that first price's day is above 0. With
        // no selected bean the elvis gives 0, so the button stays disabled.
        priceView?.setSelectPostion(0)
        openClubButton?.setBackgroundResource(ClubInfo.getStageConfig(groupLevel).openFansGroupStageDrawableResId)
        openClubButton?.isEnabled = (priceView?.getSelectedPriceBean()?.day ?: 0) > 0

    }

    override fun setLoading(loading: Boolean) {
        // GONE, not INVISIBLE, so the overlay takes no layout space while hidden.
        loadingView?.visibility = loading.let { if (it) View.VISIBLE else View.GONE }

    }

    /**
     * Despite the name, this shows a recharge prompt for missing funds that touches outside cannot
     * dismiss. Confirm logs an event and opens payment; cancel only logs.
     */
    override fun closeDialog() {
        val customDialogNew = CustomDialogNew(context)
        customDialogNew.setCanceledOnTouchOutside(false)
        customDialogNew.setTitleText(StringUtilsLite.getString(R.string.fans_need_more_money))
        customDialogNew.setContent(StringUtilsLite.getString(R.string.fans_need_more_money_tips))
        customDialogNew.setConfirmText(StringUtilsLite.getString(R.string.fans_recharge))
        customDialogNew.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_no_enough_dialog_recharge_click")
                val chargeInterface = InjectHelper.chargeInterface
                // The !! throws NullPointerException if showTipView has not stored a context yet.
                chargeInterface.requestPayment(context!!)
            }

            override fun Trigger(o: Any?) {}

            override fun onClickCancel() {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_no_enough_dialog_cancel_click")
            }

        })
        customDialogNew.show()
    }

    override fun showJoinConfirm(anchorUid: String?, clubId: String?, groupLevel: Int) {
        // Stops silently when there is no anchor id, or when there is no Activity to host the
        // dialog and to check for destruction.
        if (TextUtils.isEmpty(anchorUid)) {
            return
        }
        if (context == null || context !is Activity) {
            return
        }
        val clickListener = object : CustomDialogNew.DismissListener() {
            override fun Trigger(o: Any?) {}

            override fun onCLickOk() {
                // The user follows the anchor first and joins the club only after the follow
                // succeeds.
                FollowHelperV2.follow(object : FollowHelperV2.OnFollowCompleted {
                    override fun onFollowCompleted(bean: UserBean?) {
                        // Ignores the result when there is no bean or when the hosting Activity is
                        // already destroyed.
                        if (bean == null || Utils.isActivityDestroyed(context as Activity)) {
                            return
                        }
                        // A non-zero errno hides the loading view and shows the server message, or
                        // a generic failure text when that message is empty.
                        if (bean.errno != 0) {
                            setLoading(false)
                            if (TextUtils.isEmpty(bean.errmsg)) {
                                ToastUtils.showToast(context, R.string.toast_operation_failed)
                            } else {
                                ToastUtils.showToast(context, bean.errmsg)
                            }
                        } else {
                            privilegePresenter.joinClub(anchorUid, clubId, groupLevel)
                        }
                    }
                }, anchorUid)
            }

            override fun onClickCancel() {
                // Cancelling hides the loading view, since no join goes ahead.
                setLoading(false)
            }
        }
        val customDialogNew = CustomDialogNew(context)
        customDialogNew.setTitleText("")
        customDialogNew.setContent(StringUtilsLite.getString(R.string.fans_focus_tips))
        customDialogNew.setCancelText(StringUtilsLite.getString(R.string.fans_cancel))
        customDialogNew.setConfirmText(StringUtilsLite.getString(R.string.fans_focus_join))
        customDialogNew.setDismissListener(clickListener)
        customDialogNew.show()
    }


}
