/*
 * Pairs a nullable name with a FocusData passed to the constructor.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData

class NamedFocusData(val name: String?, other: FocusData) {
    val focusData: FocusData = other
}
