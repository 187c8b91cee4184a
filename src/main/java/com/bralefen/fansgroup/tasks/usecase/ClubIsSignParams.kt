/*
 * Anchor, club and user ids for the club sign-status query.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ClubIsSignParams(
        val anchorUid: String,

        val clubId: String,

        val uid: String
)
