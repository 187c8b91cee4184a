/*
 * Carries the relate_id, comment_id and favorite_count sent with a comment favorite request.
 */
package com.bralefen.video.widget

data class CommentFavoriteParam(
    var relateId:String?,
    var commentId:String?,
    var favoriteCount:Long
){
    override fun toString(): String {
        return "CommentFavoriteParam(relate_id=$relateId, comment_id=$commentId, favorite_count=$favoriteCount)"
    }
}
