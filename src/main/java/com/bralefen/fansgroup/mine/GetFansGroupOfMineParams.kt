/*
 * Carries paging and screen state for the my-fans-groups request. Only f, start and length go into
 * the inherited params map, while balance, level and showGroupOfMine are read locally by the use
 * case.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.kotlin.Params

data class GetFansGroupOfMineParams(val start: Int,
                                    val length: Int,
                                    val balance: Long,
                                    val level: Int,
                                    val showGroupOfMine: Boolean) : Params() {

    init {
        params["f"] = "android_new"
        params["start"] = start.toString()
        params["length"] = length.toString()
    }

    /**
     * An offset of zero marks the first page, which gets the header rows.
     */
    fun isFirstPage() = start == 0

    override fun toString(): String {
        return "GetFansGroupOfMineParams(start=$start, length=$length, balance=$balance, level=$level, showGroupOfMine=$showGroupOfMine)"
    }
}
