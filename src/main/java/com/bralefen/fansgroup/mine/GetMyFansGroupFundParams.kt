/*
 * Builds the request parameters: the anchor uid plus a fixed "f" entry.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.kotlin.Params

class GetMyFansGroupFundParams(val anchor_uid: String) : Params() {

    init {
        getParamMap()["anchor_uid"] = anchor_uid
        getParamMap()["f"] = "android_new"
    }
}
