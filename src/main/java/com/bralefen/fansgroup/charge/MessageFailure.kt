package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Failure

/**
 * A fans group request failed with a message from the server, shown to the user as it is.
 */
data class MessageFailure(val message: String) : Failure.FeatureFailure()
