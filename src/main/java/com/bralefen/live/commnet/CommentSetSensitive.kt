/*
 * Shows the sensitive-word editor as a full-width dialog pinned to the bottom of the screen. The
 * constructor builds one CommentSetSensitiveView, and onCreate installs it with no background dim.
 * showSensitive loads a ChatAuthorityBean into the view and opens the dialog. Every dismissal
 * fires the view's mCommentSensitiveViewClick, so the owner gets the same callback as from the
 * view's back or edit taps.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.R
import com.bralefen.live.commnet.bean.ChatAuthorityBean

class CommentSetSensitive(context: Activity, pLand: Boolean) :
    Dialog(context, R.style.UserMiniDialog), CommentSensitiveView {

    var sensitiveView: CommentSetSensitiveView? = null

    override fun getSensitiveSetView(): CommentSetSensitiveView {
        // Never null after construction, because the init block's initView assigns it.
        return sensitiveView!!
    }

    /**
     * Declared above the init block so it is already set when initView reads it; moved below,
     * initView would see false.
     */
    var land: Boolean = pLand

    override fun hide() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun showSensitive(mCommentData: ChatAuthorityBean) {
        // Skipping while visible keeps setData from overwriting text the user is editing.
        if (isShowing) {
            return
        } else {
            sensitiveView?.setData(mCommentData)
            show()
        }
    }

    init {
        initView(context)
    }

    private fun initView(activity: Activity) {
        sensitiveView = CommentSetSensitiveView(activity, land)
        // Turns any dismissal, including back or an outside tap, into the view's click callback.
        setOnDismissListener {
            if (sensitiveView != null) {
                if (sensitiveView!!.mCommentSensitiveViewClick != null) {
                    sensitiveView!!.mCommentSensitiveViewClick!!.onClicked()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(sensitiveView!!, lp)

        val window = this.window!!
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.BOTTOM
        this.window!!.attributes = attributes
        // Zero dim keeps the content behind the dialog fully visible.
        this.window!!.setDimAmount(0.000f)
        this.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

}
