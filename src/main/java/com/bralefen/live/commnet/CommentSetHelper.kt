/*
 * Coordinates the comment-settings UI for one room. It holds the anchor and room ids, loads the
 * permission flag, and opens either the dialog or the side-bar variant of the menu and
 * sensitive-word views, depending on sideBar. Save in the menu posts the settings and closes the
 * menu. The sensitive button swaps the menu for the sensitive view, whose own click hides it and
 * reopens the menu with the edited data kept.
 */
package com.bralefen.live.commnet

import android.app.Activity
import com.bralefen.live.commnet.bean.ChatAuthorityBean

class CommentSetHelper {
    /**
     * init must run before any other method, because these lateinit fields throw if they are read
     * while unset.
     */
    lateinit var mAuchorUid: String
    lateinit var mLiveId: String
    lateinit var context: Activity
    var hasAuthority = false
    var sideBar = false

    var menuView: CommentMenuView? = null
    var sensitiveView: CommentSensitiveView? = null

    fun init(context: Activity, sideBar: Boolean, mAuchorUid: String, mLiveId: String) {
        this.context = context
        this.sideBar = sideBar
        this.mAuchorUid = mAuchorUid
        this.mLiveId = mLiveId
    }

    fun loadAuthority() {
        val request = CommentSetHTTPRequest()
        request.getChatAuthorityFunc(mAuchorUid, mLiveId, object : CommentSetHTTPRequest.CommentRequestCallBack<Boolean>() {
            override fun onSuccess(data: Boolean) {
                // This is set asynchronously: hasAuthority stays false until a response arrives,
                // and blank ids leave it unchanged.
                hasAuthority = data
            }

            override fun onFailure() {
                hasAuthority = false
            }
        })
    }

    var clickCallBack: CommentBaseView.ClickCallBack = object : CommentBaseView.ClickCallBack {
        override fun onSaveClick(mCommentData: ChatAuthorityBean) {
            val request = CommentSetHTTPRequest()
            request.addChatAuthority(mAuchorUid, mLiveId, mCommentData)
            menuView?.dismissMenu()
        }

        override fun onSensitiveClick(mCommentData: ChatAuthorityBean) {
            menuView?.dismissMenu()
            showSensitiveView(mCommentData)
        }
    }

    var sensitiveViewClick: CommentSetSensitiveView.CommentSensitiveViewClick = object : CommentSetSensitiveView.CommentSensitiveViewClick {
        override fun onClicked() {
            sensitiveView?.hide()
            // showMenu(false) reopens the menu with the data edited so far instead of clearing it.
            menuView?.showMenu(false)
        }
    }

    fun showSensitiveView(mCommentData: ChatAuthorityBean) {
        if (!sideBar) {
            // The sensitive view is created once and then reused, so the sideBar value at the
            // first call fixes whether it is a dialog or a side bar.
            if (sensitiveView == null) {
                sensitiveView = CommentSetSensitive(context, sideBar)
            }
        } else {
            if (sensitiveView == null) {
                sensitiveView = CommentSetSensitiveSideBar(context, sideBar)
            }
        }
        // The click handler is reassigned on every call, so the view always reports back to this
        // helper.
        sensitiveView!!.getSensitiveSetView().mCommentSensitiveViewClick = sensitiveViewClick
        if (!sensitiveView!!.isShowing()) {
            sensitiveView?.showSensitive(mCommentData)
        }
    }

    fun showMenu() {
        if (!sideBar) {
            // A new menu is built on every call, so the isShowing check below always passes and
            // showMenu(true) starts from cleared data.
            menuView = CommentSetMenu(context, sideBar, mAuchorUid, mLiveId)
        } else {
            menuView = CommentSetMenuSideBar(context, sideBar, mAuchorUid, mLiveId)
        }
        menuView?.getCommentBaseView()?.mClickCallBack = clickCallBack
        if (!menuView!!.isShowing()) {
            menuView?.showMenu(true)
        }
    }
}
