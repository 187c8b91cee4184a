/*
 * Recharge prompt dialog whose title, content and confirm texts come from string resources. Each
 * button logs an analytics event. OK then asks paymentInterface for payment with the dialog's
 * context, so the interface must be set before the click. Touches outside the dialog do not cancel
 * it.
 */
package com.bralefen.fansgroup.charge

import android.content.Context
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.R
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite

class NoEnoughDialog(context: Context) : CustomDialogNew(context) {

    var paymentInterface: RequestPaymentInterface? = null

    interface RequestPaymentInterface {
        fun requestPayment(context: Context)
    }

    init {
        setCanceledOnTouchOutside(false)
        setTitleText(StringUtilsLite.getString(R.string.fans_need_more_money))
        setContentText(StringUtilsLite.getString(R.string.fans_need_more_money_tips))
        setConfirmText(StringUtilsLite.getString(R.string.fans_recharge))
        setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onClickCancel() {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_no_enough_dialog_cancel_click")
            }

            override fun onCLickOk() {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "payment_no_enough_dialog_recharge_click")
                paymentInterface?.requestPayment(context)
            }

            // A null trigger clears paymentInterface, after which OK only logs its event.
            override fun Trigger(obj: Any?) {
                if (obj == null) {
                    paymentInterface = null
                }
            }
        })
    }

}
