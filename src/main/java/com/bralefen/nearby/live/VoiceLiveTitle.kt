/*
 * Voice-live section title; `more` decides whether the "all" entry is shown.
 */
package com.bralefen.nearby.live

data class VoiceLiveTitle(
    val title: String,
    val more: Boolean
)
