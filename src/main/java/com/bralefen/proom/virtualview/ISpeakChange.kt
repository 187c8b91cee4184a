/*
 * Speaking-state callbacks: store the state, then refresh the animation to match it.
 */
package com.bralefen.proom.virtualview

interface ISpeakChange {
    fun setSpeaking(speaking: Boolean)

    fun updateAnimation(isSpeaking: Boolean)
}
