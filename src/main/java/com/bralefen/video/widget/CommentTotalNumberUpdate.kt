/*
 * Carries a comment total count as a single immutable value.
 */
package com.bralefen.video.widget

data class CommentTotalNumberUpdate(
    val count:Int
) {
    override fun toString(): String {
        return "CommentTotalNumberUpdate(count=$count)"
    }
}
