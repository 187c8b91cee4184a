/*
 * Masks blacklisted authors in place. It overwrites the content of every first-level comment, and
 * of each second-level reply, whose author uid the BlackManager flags, using blackContent.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.blacklist.BlackManager

/**
 * 处理黑名单的数据
 */
fun FeedCommentItemList.applyBlackContent(blackContent: String, blackManager: BlackManager) {
    // 检查所有的数据
    comments_first.forEach {
        it.let {
            if (blackManager.isBlack(it.user_first?.uid)) {
                it.content = blackContent
            }
        }
        // A null reply list is skipped.
        it.comments_second?.forEach {
            if (blackManager.isBlack(it.user_first?.uid)) {
                it.content = blackContent
            }
        }
    }
}
