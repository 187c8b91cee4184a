/*
 * Presents the same CommentBaseView editor inside a BaseSidebar panel, following the show and
 * dismiss rules of the dialog menu.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.view.View
import com.bralefen.R
import com.bralefen.live.landsidebar.BaseSidebar

class CommentSetMenuSideBar(
    context: Activity,
    var sideBar: Boolean,
    var mAuchorUid: String,
    var mLiveId: String
) : BaseSidebar(context), CommentMenuView {
    /**
     * This is assigned only in createContentView, so getCommentBaseView throws until
     * createContentView has run.
     */
    var baseView: CommentBaseView? = null

    override fun getCommentBaseView(): CommentBaseView {
        return baseView!!
    }

    override fun initViews() {
        // Each dismissal resets the base view, as in the dialog variant.
        setOnDismissListener { baseView?.reset() }
    }

    override fun getBackgroundColorRes(): Int {
        return R.color.transparent
    }

    override fun createContentView(context: Activity): View? {
        baseView = CommentBaseView(context, sideBar)
        return baseView!!
    }

    override fun getLayoutId(): Int {
        return -1
    }

    override fun showMenu(clearData: Boolean) {
        // Same contract as CommentSetMenu.showMenu: clearData decides whether earlier edits are kept.
        if (!isShowing) {
            if (clearData) {
                baseView?.mCommentData = null
            }
            baseView?.setData(mAuchorUid, mLiveId)
            show()
        }
    }

    /**
     * Dismissing a panel that is already hidden does nothing, so callers may call this
     * unconditionally.
     */
    override fun dismissMenu() {
        if (isShowing) {
            dismiss()
        }
    }
}
