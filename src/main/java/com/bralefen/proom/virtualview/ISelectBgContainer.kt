/*
 * Lets a container receive the ProomSelectBgView it should bind.
 */
package com.bralefen.proom.virtualview

interface ISelectBgContainer {
    fun bindSelectBgView(selectBgView: ProomSelectBgView)
}
