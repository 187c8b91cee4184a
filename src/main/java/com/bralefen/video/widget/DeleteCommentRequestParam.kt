/*
 * Holds the relate_id and comment_id sent when a comment is deleted.
 */
package com.bralefen.video.widget

data class DeleteCommentRequestParam(
    var relateId:String?,
    var commentId:String?
) {
    override fun toString(): String {
        return "DeleteCommentRequestParam(relate_id=$relateId, comment_id=$commentId)"
    }
}
