/*
 * Puts the anchor uid into the request parameter map under anchor_uid.
 */
package com.bralefen.fansgroup.target

import com.bralefen.kotlin.Params

/**
 * desc   :获取团目标请求Params
 */
data class GetFansGroupOfTargetParams(var anchor_uid : String) : Params() {
    init {
        this.paramMap()["anchor_uid"] = anchor_uid
    }
}
