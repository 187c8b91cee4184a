/*
 * Wraps an author id as the "author" entry of the request parameter map.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Params

data class AuthorGroupParams(val authorId: String) : Params() {
    init {
        getParamMap()["author"] = authorId
    }
}
