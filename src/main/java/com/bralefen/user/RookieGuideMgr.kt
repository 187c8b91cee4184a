/*
 * Holds, for the whole process, whether the rookie guide was shown and its H5 URL; setGuideState
 * sets both together, and reset restores false and an empty URL.
 */
package com.bralefen.user

class RookieGuideMgr {
    companion object {
        val instance = SingletonHolder.guideMgr
    }

    private object SingletonHolder {
        val guideMgr = RookieGuideMgr()
    }

    var isGuideShown : Boolean = false

    var guideH5Url : String = ""

    fun setGuideState(isGuideShown : Boolean, user_guide_h5_url : String) {
        this.isGuideShown = isGuideShown
        this.guideH5Url = user_guide_h5_url
    }

    fun reset() {
        isGuideShown = false
        guideH5Url = ""
    }
}
