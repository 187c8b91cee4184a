/*
 * Fields for adding a comment; AddCommentCase sends each one under its property name. VALUE_ZERO
 * and VALUE_ONE are string constants.
 */
package com.bralefen.video.widget

data class AddCommentRequestParam(

        val relate_id: String?,

        val first_id: String?,

        val second_id: String?,

        val comment_type: String?,

        val extend: String,

        val content: String?,

        val type: String?) {



    companion object {

        const val VALUE_ZERO = "0"

        const val VALUE_ONE = "1"

    }

}
