/*
 * Shows the same sensitive-word editor inside a BaseSidebar panel instead of a dialog.
 * createContentView builds the view, taking its orientation from DisplayUtils.isLandscape() at
 * that moment. showSensitive reloads the data and shows the panel on every call, with no
 * visibility check. A dismiss listener forwards each dismissal to the view's callback.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.view.View
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.live.landsidebar.BaseSidebar
import com.bralefen.utils.DisplayUtils

class CommentSetSensitiveSideBar(activity: Activity?, pLand: Boolean) : BaseSidebar(activity),
    CommentSensitiveView {

    var sensitiveView: CommentSetSensitiveView? = null

    var land: Boolean = pLand

    override fun getSensitiveSetView(): CommentSetSensitiveView {
        // Throws NullPointerException if called before createContentView has assigned the view.
        return sensitiveView!!
    }

    override fun showSensitive(mCommentData: ChatAuthorityBean) {
        // Unlike the dialog, this reloads the data even when the panel is already open.
        sensitiveView?.setData(mCommentData)
        show()
    }

    override fun hide() {
        dismiss()
    }

    override fun initViews() {
        // Every dismissal reaches the view's callback, just as in the dialog.
        setOnDismissListener {
            if (sensitiveView != null) {
                if (sensitiveView!!.mCommentSensitiveViewClick != null) {
                    sensitiveView!!.mCommentSensitiveViewClick!!.onClicked()
                }
            }
        }
    }

    override fun createContentView(context: Activity): View? {
        sensitiveView = CommentSetSensitiveView(context, DisplayUtils.isLandscape())
        return sensitiveView!!
    }

    override fun getLayoutId(): Int {
        return -1
    }

}
