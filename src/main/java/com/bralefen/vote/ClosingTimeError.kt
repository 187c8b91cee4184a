/*
 * Feature failure for a vote closing time, carrying an optional message.
 */
package com.bralefen.vote

import com.bralefen.kotlin.Failure

class ClosingTimeError(val message: String?) : Failure.FeatureFailure()
