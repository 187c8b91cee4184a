/*
 * Charging contract that also requires requestPayment, so an implementer can serve as
 * NoEnoughDialog's payment handler.
 */
package com.bralefen.fansgroup.charge

import android.content.Context

interface ChargeInterface :NoEnoughDialog.RequestPaymentInterface {

    fun charge(activity: Context)
}
