package com.bralefen.bean.comment

import com.bralefen.kotlin.Failure

/**
 * A request the server answered with an error: its errno and message, passed on unchanged.
 */
class ErrorFailure(@JvmField val errorCode: Int, @JvmField val errorMessage: String?) : Failure.FeatureFailure()
