/*
 * Request parameters that store the anchor id in the map as anchor_uid, beside a fixed f value.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Params

class GetChargeParams(
    val anchorId: String
) : Params() {
    init {
        getParams()["f"] = "android_new"
        getParams()["anchor_uid"] = anchorId
    }
}
