package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.kotlin.Failure

/**
 * The bean is non-null on success; every error arrives as a Failure instead.
 */
interface FansGroupRechargeCallback {
    fun onSuccess(bean:JoinClubBean)

    fun onFailure(failure: Failure)
}
