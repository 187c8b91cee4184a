/*
 * Request parameters that put the given position under the "position" key.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Params

class CardParams(position:String):Params() {

    init {
        paramMap()["position"] = position
    }
}
