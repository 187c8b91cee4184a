/*
 * Flags whether the device's model string equals the stock ARM emulator name.
 */
package com.bralefen.video_render.utils

import android.os.Build
import android.text.TextUtils

object RenderUtils {
    val isEmulator = TextUtils.equals(
        "AOSP on ARM Emulator",
        Build.MODEL
    )
}
