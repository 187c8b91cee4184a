/*
 * Builds share links and share text for a vote; the text numbers the options from 1 and separates
 * them with semicolons.
 */
package com.bralefen.vote

import com.bralefen.network.HttpConstant

const val SHARE_LOGO_URL = "https://images.example/d/inn/d3a0effd4df6/vote_logo.png"

fun buildShareUrl(voteId: String, authorId: String, userId: String): String {
    return "https://${HttpConstant.h5Host}/static/voteNews/index.html?relateId=$voteId&authorId=$authorId&userId=$userId"
}

fun buildVoteShareText(voteSubject: String, options: List<String>): String =
    if (options.isEmpty()) {
        voteSubject
    } else {
        val optionsSb = StringBuilder()
        options.forEachIndexed { index, option ->
            optionsSb.append("${index + 1}.$option;")
        }
        // Drops the trailing semicolon, e.g. ["x","y"] gives "1.x;2.y".
        if (optionsSb.length > 1) {
            optionsSb.deleteCharAt(optionsSb.length - 1)
        }
        optionsSb.toString()
    }
