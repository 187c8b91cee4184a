/*
 * A Lottie view that plays only while its owner is speaking. setSpeaking stores the flag, shows
 * the view or makes it invisible, and then calls updateAnimation with the same flag.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyLottieAnimProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomAudioAnimView private constructor(
    layoutManager: ProomLayoutManager
) : ProomLottieAnimView(layoutManager), ISpeakChange {

    private var isSpeaking = false
    /**
     * Acts only while visible is true. It plays only when both the passed flag and the stored
     * isSpeaking flag are true, and stops otherwise.
     */
    override fun updateAnimation(variable: Boolean) {
        if (visible) {
            if (variable && isSpeaking) {
                loadAndPlay()
            } else {
                stopAnimation()
            }
        }
    }

    override fun setSpeaking(speaking: Boolean) {
        isSpeaking = speaking
        setVisibility(if (speaking) View.VISIBLE else View.INVISIBLE)
        updateAnimation(isSpeaking)
    }

    companion object {

        const val TYPE_NAME = "audioAnim"

        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyLottieAnimProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomAudioAnimView {
            val animView = ProomAudioAnimView(layoutManager)
            // Autoplay is off, so playback starts only through a speaking update.
            animView.setAutoPlay(false)
            animView.initProps(context, props, parent)
            animView.applyData(props.data)
            return animView
        }
    }
}
