/*
 * Holds a comment's favorite state, its comment id and a type that defaults to 0.
 */
package com.bralefen.video.widget

data class CommentFavoriteUpdate(
    var isFavorite:Boolean,
    var commentId:String?,
    val type:Int = 0
) {
    override fun toString(): String {
        return "CommentFavoriteUpdate(isFavorite=$isFavorite, comment_id=$commentId, type=$type)"
    }

}
