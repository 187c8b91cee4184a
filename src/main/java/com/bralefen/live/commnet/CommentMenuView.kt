/*
 * Contract for a host that shows and hides a CommentBaseView as a menu.
 */
package com.bralefen.live.commnet

interface CommentMenuView {
    fun getCommentBaseView(): CommentBaseView

    fun isShowing(): Boolean

    fun showMenu(clearData: Boolean)

    fun dismissMenu()
}
