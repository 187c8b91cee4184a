/*
 * Holds four string settings, each starting as an empty string.
 */
package com.bralefen.main.hotfeedslist

class HotFeedsSetting {
    var primary: String = ""
    var secondary: String = ""
    var tertiary: String = ""
    var quaternary: String = ""
}
