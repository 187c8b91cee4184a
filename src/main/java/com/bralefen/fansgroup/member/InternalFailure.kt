package com.bralefen.fansgroup.member

import com.bralefen.kotlin.Failure

/**
 * The member list was asked for before its anchor uid and group id were set; no request was made.
 */
class InternalFailure : Failure.FeatureFailure()
