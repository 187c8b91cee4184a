/*
 * Returns the fetched comments whose comment_id is not already in list. For example, existing ids
 * a and b with fetched b and c give just c.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem

/**
 *排除已取得的评论
 */
fun excludeDuplicateComments(list:ArrayList<FeedCommentItem>,f:List<FeedCommentItem>):List<FeedCommentItem>{
    val originalCommentsMap = mutableMapOf<String?,FeedCommentItem>()
    list.forEach {
        originalCommentsMap[it.comment_id] = it
    }
    return f.filterNot { originalCommentsMap.containsKey(it.comment_id) }
}
