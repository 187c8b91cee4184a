/*
 * Lets a container receive the ProomStampView it should bind.
 */
package com.bralefen.proom.virtualview

interface IStampContainer {
    fun bindStampView(stampView: ProomStampView)
}
