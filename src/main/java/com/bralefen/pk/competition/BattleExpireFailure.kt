/*
 * Feature failure holding an optional message; data-class equality compares that message.
 */
package com.bralefen.pk.competition

import com.bralefen.kotlin.Failure

data class BattleExpireFailure(val msg:String?) :Failure.FeatureFailure()
