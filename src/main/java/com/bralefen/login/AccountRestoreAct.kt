/*
 * Lets the user type an account identifier, asks the server whether that account can be restored,
 * and reflects the answer in the screen. Each edit of eight or more characters calls
 * queryCanRecover, whose callbacks fill in the user card and pick one of three states through
 * updateViewState. A successful answer also stores the returned uid in the uid field, which the
 * next button passes on as the "uid" routing extra. Answers that arrive after the field has
 * changed are dropped, so only the latest input decides the screen.
 */
package com.bralefen.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseActivityNew
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.yuewan.bean.AccountRestoreUserInfoBean
import com.bralefen.yuewan.net.HttpNetHelper

class AccountRestoreAct : BaseActivityNew() {

    /**
     * Written only by a successful query; the next button is enabled only in state 3, which is
     * reached just after this is set.
     */
    var uid: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_account_restore
    }

    override fun initData() {

    }

    override fun initView() {
        mTitleTv.text = "恢复账号"
        // setCompoundDrawables draws using the drawable's own bounds, so they are set from its
        // minimum size first; with unset bounds the icon would not show.
        val drawable = resources.getDrawable(R.drawable.ic_back_btn_black)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mLeftBackIv.setCompoundDrawables(drawable, null, null, null)

        val et = findViewById<EditText>(R.id.account_restore_input)
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Eight characters is the query threshold: "1234567" resets the screen to state 1,
                // while "12345678" starts a request, and every further edit at that length starts
                // another one.
                if (s.toString().length >= 8) {
                    queryCanRecover(s.toString())
                } else {
                    updateViewState(1, "")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Routes to the phone step with the stored uid and type "recover"; the button can only be
        // pressed in state 3.
        findViewById<Button>(R.id.account_restore_next).setOnClickListener {
            ARouter.getInstance()
                    .build("/act/account_phone")
                    .withString("uid", uid)
                    .withString("type", "recover")
                    .navigation()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /*
    * 1 初始状态  2 输入错误  3输入正确
    * */
    fun updateViewState(state: Int, erroStr: String) {
        // Every state sets the tip, the error text, the user card and the button together, so none
        // keeps a leftover value from an earlier state; a state outside 1 to 3 changes nothing.
        when (state) {
            1 -> {
                findViewById<TextView>(R.id.account_restore_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_restore_no_exist).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.account_restore_user_info).visibility = View.GONE
                findViewById<Button>(R.id.account_restore_next).isEnabled = false
                findViewById<Button>(R.id.account_restore_next).setBackground(getDrawable(R.drawable.bg_account_restore_next_disabled))

            }
            2 -> {
                findViewById<TextView>(R.id.account_restore_tip).visibility = View.GONE
                findViewById<TextView>(R.id.account_restore_no_exist).visibility = View.VISIBLE
                findViewById<TextView>(R.id.account_restore_no_exist).text = erroStr
                findViewById<ConstraintLayout>(R.id.account_restore_user_info).visibility = View.GONE
                findViewById<Button>(R.id.account_restore_next).isEnabled = false
                findViewById<Button>(R.id.account_restore_next).setBackground(getDrawable(R.drawable.bg_account_restore_next_disabled))

            }
            3 -> {
                findViewById<TextView>(R.id.account_restore_tip).visibility = View.GONE
                findViewById<TextView>(R.id.account_restore_no_exist).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.account_restore_user_info).visibility = View.VISIBLE
                findViewById<Button>(R.id.account_restore_next).isEnabled = true
                findViewById<Button>(R.id.account_restore_next).setBackground(getDrawable(R.drawable.bg_account_restore_next_enabled))
            }

        }
    }

    /**
     * The uid parameter shadows the field; the callbacks compare it with the current input text to
     * spot stale answers.
     */
    fun queryCanRecover(uid: String) {
        HttpNetHelper.canRecover(uid, object : ModelRequestListener<AccountRestoreUserInfoBean> {
            override fun onAsyncResponse(bean: AccountRestoreUserInfoBean?) {

            }

            override fun onFailure(httpError: HttpError?, count: Int, failstr: String?, fail: AccountRestoreUserInfoBean) {
                // A failure for input that no longer matches the field is ignored too.
                if (findViewById<EditText>(R.id.account_restore_input).text.toString() != uid) return
                // The failure text from the network layer becomes the error message shown in state
                // 2.
                updateViewState(2, failstr!!)
            }

            override fun onResponse(response: AccountRestoreUserInfoBean) {
                // An answer for input that no longer matches the field is ignored.
                if (findViewById<EditText>(R.id.account_restore_input).text.toString() != uid) return
                // An errno of 0 means the account was found; any other value shows the server's
                // errmsg as an error.
                if (response.errno == 0) {
                    FrescoImageLoader.getInstance().loadImage(findViewById<SimpleDraweeView?>(R.id.account_restore_user_avatar), response.avatar)
                    findViewById<TextView>(R.id.account_restore_user_name).text = response.nickname
                    findViewById<TextView>(R.id.account_restore_user_id).text = "ID ${response.uid}"
                    // Qualified with the activity so the field is written, not the uid parameter
                    // that shadows it.
                    this@AccountRestoreAct.uid = response.uid
                    updateViewState(3, "")
                } else {
                    updateViewState(2, response.errmsg)
                }
            }

        })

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

}
