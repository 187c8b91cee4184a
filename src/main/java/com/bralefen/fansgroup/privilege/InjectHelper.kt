/*
 * Supplies the privilege fragment's collaborators through replaceable factories: injectFragment
 * builds a new view manager and presenter on each call and assigns them to the fragment.
 * chargeInterface forwards charge and payment requests to the fansGroupInterface held by the
 * package-level InjectHelper.
 */
package com.bralefen.fansgroup.privilege

import android.content.Context
import com.bralefen.fansgroup.charge.ChargeInterface
import com.bralefen.mvp.Factory

object InjectHelper {
    var viewManagerFactory: Factory<FansGroupOfPrivilegeContract.ViewManager> = object : Factory<FansGroupOfPrivilegeContract.ViewManager> {
        override fun create(): FansGroupOfPrivilegeContract.ViewManager {
            return FansGroupOfPrivilegeViewManager()
        }
    }
    var presenterFactory: Factory<FansGroupOfPrivilegeContract.Presenter> = object : Factory<FansGroupOfPrivilegeContract.Presenter> {
        override fun create(): FansGroupOfPrivilegeContract.Presenter {
            return FansGroupOfPrivilegePresenter()
        }
    }

    /**
     * Both calls do nothing while the outer fansGroupInterface is null, so charging and payment
     * only take effect once that interface has been set elsewhere.
     */
    var chargeInterface: ChargeInterface = object : ChargeInterface {
        override fun charge(context: Context) {
            com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.charge(context)
        }

        override fun requestPayment(context: Context) {
            com.bralefen.fansgroup.InjectHelper.fansGroupInterface?.requestPayment(context)
        }
    }

    fun injectFragment(fragment: FansGroupPrivilegeFragment) {
        fragment.viewManager = viewManagerFactory.create()
        fragment.presenter = presenterFactory.create()
    }


}
