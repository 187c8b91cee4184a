/*
 * Builds a fans group fragment's presenter and view manager from three replaceable factories.
 * inject sets both on the fragment. The presenter factory reads serviceFactory each time it
 * creates a presenter, so swapping serviceFactory before inject changes the service that later
 * presenters use.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {

    var viewManagerFactory: Factory<FansGroupOfMineContract.ViewManager> =
        object : Factory<FansGroupOfMineContract.ViewManager> {
            override fun create() = FansGroupOfMineViewManager()
        }

    var presenterFactory: Factory<FansGroupOfMineContract.Presenter> =
        object : Factory<FansGroupOfMineContract.Presenter> {
            // serviceFactory is read here, when create() runs, not when the object is set up, so
            // its later declaration is not a problem.
            override fun create() =
                FansGroupOfMinePresenter(GetFansGroupOfMineUseCase(serviceFactory.getService()))
        }

    var serviceFactory: GetServiceFactory<GetFansGroupOfMineParams, MyJoinedClubListData> =
        object : GetServiceFactory<GetFansGroupOfMineParams, MyJoinedClubListData> {
            override fun getService() = GetFansGroupOfMineServiceImpl()
        }

    fun inject(fragment: FansGroupOfMineFragment) {
        with(fragment) {
            presenter = presenterFactory.create()
            viewManager = viewManagerFactory.create()
        }
    }
}
