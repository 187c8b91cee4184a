/*
 * Wires the fan group target screen. injectService builds a presenter and a view manager from
 * factory properties and assigns them to the fragment. These factories are vars, so replacing them
 * before injectService changes what the fragment gets. The presenter factory reads serviceFactory
 * and allTargetInterface when create runs, not when the object is built.
 */
package com.bralefen.fansgroup.target

import android.content.Context

import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.Factory
import com.bralefen.mvp.GetServiceFactory

object InjectHelper {

    var serviceFactory = object : GetServiceFactory<GetFansGroupOfTargetParams, TargetTaskBean> {
        override fun getService(): GetService<GetFansGroupOfTargetParams, TargetTaskBean> = GetFansGroupOfTargetServiceImpl()
    }

    var presenterFactory = object : Factory<FansGroupOfTargetContract.Presenter> {
        // Each create call builds a new presenter with a new use case, backed by a new service
        // from serviceFactory.
        override fun create(): FansGroupOfTargetContract.Presenter =
                FansGroupOfTargetPresenter(allTargetInterface,
                        GetFansGroupOfTargetUseCase(serviceFactory.getService()))
    }

    var viewManagerFactory = object :Factory<FansGroupOfTargetContract.ViewManager>{
        override fun create(): FansGroupOfTargetContract.ViewManager = FansGroupOfTargetViewManager()
    }

    fun injectService(fragment: FansGroupTargetFragment){
        with(fragment){
            presenter = presenterFactory.create()
            viewManager = viewManagerFactory.create()
        }
    }

    var allTargetInterface : AllTargetInterface = object : AllTargetInterface{
        // Delegates to the package-level fans group InjectHelper; if its fansGroupInterface is
        // null this returns false, and onClick2 does nothing.
        override fun isEnabled(context: Context): Boolean =
                com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.isEnabled(context) ?: false

        override fun onClick2(context: Context) {
            com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.onClick2(context)
        }
    }

    interface AllTargetInterface : TargetInterface
}
