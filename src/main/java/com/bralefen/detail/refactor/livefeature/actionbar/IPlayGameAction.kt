/*
 * Callbacks signalling that a game starts or stops.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

interface IPlayGameAction {
    fun onGameStart()

    fun onGameStop()
}
