/*
 * Implements the fans group callbacks by starting app screens or calling the user HTTP manager.
 * Several callbacks choose their behaviour by checking the runtime type of the passed Context.
 */
package com.bralefen.fansgroup

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bralefen.detail.WatchesListActivity
import com.bralefen.payment.PaymentDialogActivity
import com.bralefen.user.LoginAndRegisterActivity
import com.bralefen.user.UserHttpManager
import com.bralefen.utils.ActivityJumpUtils
import com.qihoo.qchatkit.activity.PepperGroupChatActivity

class FansGroupInterfaceImpl : FansGroupInterface {
    override fun onEnterGroupChat(context: Context, chatId: Long) {
        // The chat id is sent as the "chat_id" long extra.
        val intent = Intent(context, PepperGroupChatActivity::class.java).also {
            it.putExtra("chat_id", chatId)
        }
        context.startActivity(intent)
    }

    /**
     * Does nothing unless the context is an Activity. The intent carries "dialog" set to true into
     * LoginAndRegisterActivity.start.
     */
    override fun charge(context: Context) {
        (context as? Activity)?.let {
            val intent = Intent().apply {
                putExtra("dialog", true)
            }
            LoginAndRegisterActivity.start(it, intent)
        }
    }

    override fun requestPayment(context: Context) {
        PaymentDialogActivity.start(context)
    }

    override fun isEnabled(context: Context): Boolean {
        // True only inside WatchesListActivity, and onClick2 checks this before it casts.
        return context is WatchesListActivity
    }

    override fun onClick2(context: Context) {
        if (!isEnabled(context)) return
        (context as WatchesListActivity).openGiftPanel()
    }

    override fun onGroupClick(context: Context, uid: String) {
        ActivityJumpUtils.jumpPersonal(context, uid)
    }

    /**
     * onAuthFailed and requestUserHttp both pass their request type to the same logout call.
     */
    override fun onAuthFailed(requestType: Int) {
        UserHttpManager.getInstance().logout(requestType)
    }

    override fun requestUserHttp(requestType: Int) {
        UserHttpManager.getInstance().logout(requestType)
    }
}
