package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Failure

/**
 * Joining a fans group failed because the balance is too low (errno 2202).
 */
class NotEnoughMoneyFailure : Failure.FeatureFailure()
