/*
 * Closing-time choice pairing its display text with a delay value.
 */
package com.bralefen.vote

data class VoteClosingTimeOptions(val text: String, val delay: Long)
