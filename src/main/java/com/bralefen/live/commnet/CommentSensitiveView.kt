/*
 * Contract for a host that displays sensitive-word settings for a ChatAuthorityBean and reports
 * its visibility.
 */
package com.bralefen.live.commnet

import com.bralefen.live.commnet.bean.ChatAuthorityBean

interface CommentSensitiveView {

    fun showSensitive(bean: ChatAuthorityBean)

    fun hide()


    fun getSensitiveSetView(): CommentSetSensitiveView

    fun isShowing(): Boolean

}
