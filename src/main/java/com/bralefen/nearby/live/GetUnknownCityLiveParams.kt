/*
 * Turns the query fields into string entries of the inherited paramMap, plus one fixed name entry.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Params

data class GetUnknownCityLiveParams(val gender: Int,
                                    val offset: String? = null,
                                    val district: String = "",
                                    val num: Int = 30) : Params() {

    init {
        paramMap["gender"] = gender.toString()
        // A null offset adds no key; an empty district is still put in the map, but HttpGetHelper
        // skips empty values.
        offset?.also {
            paramMap["offset"] = it
        }
        paramMap["district"] = district
        paramMap["num"] = num.toString()
        paramMap["name"] = GetUnknownCityLiveParams.unknownPlanetName
    }

    companion object {
        private const val unknownPlanetName = "local_未知星球"
    }
}
