/*
 * Callback that receives the new comment total whenever that total changes.
 */
package com.bralefen.video.widget

/**
 * 评论总数变动
 *
 */
interface OnCommentTotalChangeListener {
    fun onCommentTotalChanged(commentTotal: Int)
}
