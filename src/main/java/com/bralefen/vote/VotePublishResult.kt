package com.bralefen.vote

/**
 * The server's answer to a published vote: the new vote's id, which becomes the share link's relateId.
 */
data class VotePublishResult(val voteid: String)
