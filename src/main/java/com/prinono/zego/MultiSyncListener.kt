package com.prinono.zego

/**
 * Receives what MultiSyncPull delivers, on the main thread.
 */
interface MultiSyncListener {

    fun onSyncData(data: MultiSyncData)
}
