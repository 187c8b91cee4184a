/*
 * Shows the comment-settings editor as a full-width dialog anchored to the bottom of the screen.
 * It wraps a CommentBaseView and implements CommentMenuView for CommentSetHelper.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.R

class CommentSetMenu(
    context: Activity,
    var sideBar: Boolean,
    var mAuchorUid: String,
    var mLiveId: String
) : Dialog(context, R.style.UserMiniDialog), CommentMenuView {
    var baseView: CommentBaseView? = null

    init {
        // The base view is built at construction, before onCreate, so setContentView and
        // getCommentBaseView find it non-null.
        createBaseView(context)
    }

    override fun getCommentBaseView(): CommentBaseView {
        return baseView!!
    }

    override fun showMenu(clearData: Boolean) {
        if (!isShowing) {
            if (clearData) {
                // Clearing mCommentData before setData makes the view start from fresh settings;
                // with false, the earlier edits stay.
                baseView?.mCommentData = null
            }
            baseView?.setData(mAuchorUid, mLiveId)
            show()
        }
    }

    override fun dismissMenu() {
        if (isShowing) {
            dismiss()
        }
    }

    private fun createBaseView(activity: Activity) {
        baseView = CommentBaseView(activity, sideBar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setContentView(baseView, params)
        val window = window
        val params1 = window.attributes
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT
        params1.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params1.gravity = Gravity.BOTTOM
        window.attributes = params1
        // Nothing is dimmed behind the dialog, and the window pans rather than resizes when the
        // keyboard opens.
        window.setDimAmount(0.0f)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Every dismissal, including the one after save, resets the base view.
        setOnDismissListener {
            baseView?.reset()
        }
    }
}
