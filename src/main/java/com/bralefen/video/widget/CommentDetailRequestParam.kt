/*
 * Holds relate_id and first_id; toString prints both under their field names.
 */
package com.bralefen.video.widget

data class CommentDetailRequestParam(var relate_id: String?,

                                     var first_id: String?) {

    override fun toString(): String {
        return "CommentDetailRequestParam(relate_id=$relate_id, first_id=$first_id)"
    }

}
