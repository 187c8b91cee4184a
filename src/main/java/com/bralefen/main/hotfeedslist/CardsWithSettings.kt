/*
 * Parse result: a card list, empty by default, and an optional setting.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.main.home.bean.CardInfo

class CardsWithSettings {
    var cards: List<CardInfo> = emptyList()
    var setting: HotFeedsSetting? = null
}
