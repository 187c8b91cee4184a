/*
 * Declares the view and presenter pair for the fans-group privilege screen. The presenter reads
 * the context and club level from the view. It pushes loading state, price lists, join
 * confirmations, tips and dialog closing back to the view. Join outcomes go to a JoinClubCallback,
 * which is set and cleared on the presenter.
 */
package com.bralefen.fansgroup.privilege

import android.content.Context
import android.view.View
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.JoinClubCallback
import com.bralefen.mvp.BasePresenter
import com.bralefen.mvp.BaseViewManger

/**
 * 粉丝团特权的 Contract
 */
class FansGroupOfPrivilegeContract {
    /**
     * 定义 View 的接口
     */
    interface ViewManager : BaseViewManger<FansGroupOfPrivilegeContract.Presenter> {
        fun showTipView(anchor: View, tip: String?)
        fun getContext(): Context?
        fun showClubPrices(priceBeanList: List<FansGroupPriceBean>?, authorId: String?, clubId: String?, level: Int)
        fun setLoading(isLoading: Boolean)
        fun showJoinConfirm(authorId: String?, clubId: String?, level: Int)
        fun getClubLevel(): Int
        fun closeDialog()
    }

    /**
     *  定义 Presenter 的接口
     */
    interface Presenter : BasePresenter {
        fun bindView(viewManager: ViewManager)//绑定接口
        fun loadClubBuyConfig(authorId: String?, clubId: String?, level: Int)
        fun requestBuyConfig(authorId: String?, clubId: String?, level: Int)
        fun openDescriptionPage(authorId: String)
        fun checkUserAndJoin(authorId: String?, clubId: String?, level: Int)
        fun joinClub(authorId: String?, clubId: String?, level: Int)
        fun setCallback(callback: JoinClubCallback)
        fun clearCallback()
    }
}
