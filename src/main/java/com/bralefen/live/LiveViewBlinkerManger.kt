/*
 * Acts as one composite blinker that forwards each LiveViewBlinker call to every registered
 * blinker in the order they were added. With an empty list, every call does nothing.
 */
package com.bralefen.live

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean

class LiveViewBlinkerManger : LiveViewBlinker {

    val blinkers = ArrayList<LiveViewBlinker>()

    /**
     * Duplicates are detected by equals, and a rejected duplicate returns false without changing
     * the list.
     */
    fun addBlinker(blinker: LiveViewBlinker): Boolean {
        if (blinkers.contains(blinker)) {
            return false
        }
        blinkers.add(blinker)
        return true
    }

    fun removeBlinker(blinker: LiveViewBlinker): Boolean {
        return blinkers.remove(blinker)
    }

    fun clearBlinkers() {
        blinkers.clear()
    }

    override fun showLinkBlink(link: PRoomLinkBean?, usePkUi: Boolean) {
        // A callback must not add or remove blinkers during this loop, because the list's iterator
        // would throw.
        blinkers.forEach {
            it.showLinkBlink(link, usePkUi)
        }
    }

    override fun startBlink() {
        blinkers.forEach {
            it.startBlink()
        }
    }

    override fun stopBlink() {
        blinkers.forEach {
            it.stopBlink()
        }
    }

    override fun showIdle() {
        blinkers.forEach {
            it.showIdle()
        }
    }

    override fun hideBlink() {
        blinkers.forEach {
            it.hideBlink()
        }
    }

    override fun resetBlink() {
        blinkers.forEach {
            it.resetBlink()
        }
    }
}
