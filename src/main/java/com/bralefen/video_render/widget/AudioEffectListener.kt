/*
 * Implements the audio effect listener callbacks as no-ops: captured AAC frames, errors and extra
 * data are ignored, and each callback returns 0.
 */
package com.bralefen.video_render.widget

import com.utils.base.BaseAudioEffect
import java.nio.ByteBuffer

internal class AudioEffectListener : BaseAudioEffect.aud_effect_listen {
    override fun onCapAAC(outputFrame: ByteBuffer, size: Int, timestamp: Long, flags: Int): Int {
        return 0
    }

    override fun onErr(errNo: Int, errCode: Int): Int {
        return 0
    }

    override fun onExtraReady(extra: ByteBuffer, size: Int): Int {
        return 0
    }
}
