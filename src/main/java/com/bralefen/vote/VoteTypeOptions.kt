/*
 * Holds a label together with its integer type value.
 */
package com.bralefen.vote

data class VoteTypeOptions(val text: String, val type: Int)
