/*
 * Shared constants: the reply preview limit and the FeedCommentView color styles.
 */
@file:JvmName("FeedCommentViewKt")

package com.bralefen.video.view

const val MAX_PREVIEW_REPLIES = 3 //最多预览评论条数
const val STYLE_WHITE: Int = 0x00
const val STYLE_BLACK: Int = 0x01
