/*
 * Holds replaceable module-wide defaults: the callback implementation and a factory for the
 * personal fans group card service. injectService asks the factory for a service and sets it as
 * the given fragment's cardService. Assigning another factory first changes what later fragments
 * receive.
 */
package com.bralefen.fansgroup

import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupParams
import com.bralefen.fansgroup.mygroup.GetPersonalFansGroupServiceImpl
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.GetServiceFactory

internal object InjectHelper {
    var fansGroupInterface: FansGroupInterface? = FansGroupInterfaceImpl()

    var serviceFactory: GetServiceFactory<GetPersonalFansGroupParams, ClubCardData> = object : GetServiceFactory<GetPersonalFansGroupParams, ClubCardData> {
        override fun getService(): GetService<GetPersonalFansGroupParams, ClubCardData> {
            return GetPersonalFansGroupServiceImpl()
        }
    }

    /**
     * The default factory builds a new GetPersonalFansGroupServiceImpl on every call, so fragments
     * do not share one instance.
     */
    fun injectService(fansGroupFragment: FansGroupFragment) {
        val service = serviceFactory.getService()
        fansGroupFragment.cardService = service
    }
}
