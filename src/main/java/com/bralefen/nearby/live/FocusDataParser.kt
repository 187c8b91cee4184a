/*
 * Singleton FocusData.FocusDataParser that is shared by requests instead of being created for each
 * one.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData

object FocusDataParser : FocusData.FocusDataParser()
