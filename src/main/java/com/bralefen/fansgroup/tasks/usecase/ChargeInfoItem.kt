/*
 * One charge option: a price, a duration and a ratio.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ChargeInfoItem(val price: Int,
                          val duration: Int,
                          val ratio: Float)
