/*
 * Event data carrying recent_expire_num, which defaults to zero.
 */
package com.bralefen.yuewan.gift.backpack

data class ShowBubbleEvent(var recent_expire_num: Int = 0)
