/*
 * Callbacks for a full data refresh and for a single sync key change.
 */
package com.bralefen.proom

interface ProomDataObserver {
    fun onDataChanged()
    fun onKeyChanged(key: String)
}
