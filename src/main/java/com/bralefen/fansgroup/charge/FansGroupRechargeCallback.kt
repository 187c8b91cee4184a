/*
 * Reports a recharge outcome: either the joined club bean or a failure.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.kotlin.Failure

interface FansGroupRechargeCallback {
    fun onRechargeSuccess(bean:JoinClubBean)

    fun onRechargeFailed(failure: Failure)
}
