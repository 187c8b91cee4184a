/*
 * Shows whether an account restore worked and sends every exit through AccountManager logout.
 * getLayoutId reads the result extra, stores it in success and picks the success or fail layout.
 * initView then relies on success to find the confirm button that exists in that layout. The back
 * icon also logs out, and onBackPressed is empty so the system back key does nothing.
 */
package com.bralefen.login

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.BaseActivityNew
import com.bralefen.me.accountswitch.AccountManager

class AccountRestoreResultAct : BaseActivityNew() {

    /**
     * Set in getLayoutId, not initView, because the layout choice needs it.
     */
    var success: Boolean = false
    var uid: String? = ""

    override fun initView() {
        // If the extra is absent this is null, and the success message then shows "null" in place
        // of the ID.
        uid = intent.getStringExtra(EXTRA_ACCOUNT_RESTORE_RESULT_UID)

        val drawable = resources.getDrawable(R.drawable.ic_back_btn_black)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mLeftBackIv.setCompoundDrawables(drawable, null, null, null)

        if (success) {
            // Each layout has its own confirm button id, so only the button of the inflated layout
            // is looked up.
            findViewById<Button>(R.id.result_success_confirm).setOnClickListener {
                AccountManager.getInstance().logout()
            }
            findViewById<TextView>(R.id.result_success).text = "您的账号（ID${uid}）已恢复，请重新登录。"
        } else {
            findViewById<Button>(R.id.result_fail_confirm).setOnClickListener {
                AccountManager.getInstance().logout()
            }
        }

        mLeftBackIv.setOnClickListener {
            AccountManager.getInstance().logout()
        }
        mTitleTv.text = "恢复账号"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun getLayoutId(): Int {
        // Defaults to false, so a missing extra shows the fail layout.
        success = intent.getBooleanExtra(EXTRA_ACCOUNT_RESTORE_RESULT, false)
        return if (success)
            R.layout.activity_account_restore_result_success
        else
            R.layout.activity_account_restore_result_fail
    }

    override fun initData() {

    }

    /**
     * Left empty so back presses are ignored and the user must leave through a logout path.
     */
    override fun onBackPressed() {
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onStart() {
        super.onStart()
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    companion object {

        /**
         * Intent extra keys the sender must use for the result flag and the restored uid.
         */
        const val EXTRA_ACCOUNT_RESTORE_RESULT = "account_restore_result"

        const val EXTRA_ACCOUNT_RESTORE_RESULT_UID = "account_restore_result_uid"
    }

}
