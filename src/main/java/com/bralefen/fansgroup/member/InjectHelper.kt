/*
 * Wires the member screen: inject gives a MemberFragment a new presenter and a ViewManagerImpl.
 * The presenter factory builds a PresenterImpl with memberInterface and a GetMemberUseCase backed
 * by a fresh GetMemberServiceImpl from serviceFactory.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {

    fun inject(fragment: MemberFragment) {
        fragment.presenter = presenterFactory.create()
        fragment.viewManager = ViewManagerImpl()
    }

    val serviceFactory: GetServiceFactory<GetMemberServiceParams, FansMemberListBean> =
        object : GetServiceFactory<GetMemberServiceParams, FansMemberListBean> {
            override fun getService(): GetService<GetMemberServiceParams, FansMemberListBean> {
                return GetMemberServiceImpl()
            }
        }

    val presenterFactory: Factory<Contract.Presenter> =
        object : Factory<Contract.Presenter> {
            override fun create(): Contract.Presenter {
                return PresenterImpl(memberInterface, GetMemberUseCase(serviceFactory.getService()))
            }
        }

    /**
     * Forwards group clicks to the fans-group module's fansGroupInterface and does nothing while
     * that is null. Because it is a var, a replacement takes effect for presenters created after
     * the change.
     */
    var memberInterface: MemberInterface = object : MemberInterface {
        override fun onGroupClick(context: Context, uid: String) {
            val fansGroupInterface = com.bralefen.fansgroup.InjectHelper.fansGroupInterface
            if (fansGroupInterface != null) {
                fansGroupInterface.onGroupClick(context, uid)
            }
        }
    }

}
