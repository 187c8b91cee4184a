package com.bralefen.video.widget

/**
 * 评论是否由当前用户发出，或当前用户是否为动态作者
 */
fun isOwnComment(commentAuthorId: String, userId: String, feedAuthorId: String) = (commentAuthorId == userId) || (userId == feedAuthorId)
