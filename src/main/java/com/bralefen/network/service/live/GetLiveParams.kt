/*
 * Holds the query for a lives request. The constructor writes name, offset and num into the
 * inherited parameter map, and equality and hashing use all four constructor values.
 */
package com.bralefen.network.service.live

import com.bralefen.kotlin.Params

class GetLiveParams(
        val name: String,
        val offset: String = "",
        val num: Int = 20,
        private val isCategory: Boolean = false) : Params() {

    init {
        getParams()["name"] = name
        getParams()["offset"] = offset
        getParams()["num"] = num.toString()
        // isCategory is sent as "1" only when it is true; when false the key is left out instead
        // of being sent as zero.
        if (isCategory) {
            getParams()["isCategory"] = "1"
        }
    }

    val isCategoryEnabled: Boolean
        get() = isCategory

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GetLiveParams

        if (name != other.name) return false
        if (offset != other.offset) return false
        if (num != other.num) return false
        if (isCategory != other.isCategory) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + offset.hashCode()
        // num goes into the hash as its raw Int value, folded in with the same multiply-by-31 step
        // as the other fields.
        result = 31 * result + num
        result = 31 * result + isCategory.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetLiveParams(name='$name', offset='$offset', num=$num, isCategory=$isCategory)"
    }
}
