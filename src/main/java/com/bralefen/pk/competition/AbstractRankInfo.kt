/*
 * Sealed base for rank payloads, whose subtype AbstractRankInfoAdapter picks.
 */
package com.bralefen.pk.competition

sealed class AbstractRankInfo
