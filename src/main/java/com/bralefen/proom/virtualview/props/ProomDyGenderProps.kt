/*
 * Holds a gender widget's gender code and per-gender image URLs from prop, and exports both
 * through putProp. create fills them via parseWidgetJson after the base constructor has run.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONException
import org.json.JSONObject

class ProomDyGenderProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    companion object {
        fun create(widgetJson: JSONObject): ProomDyGenderProps {
            return ProomDyGenderProps(widgetJson).apply {
                parseWidgetJson(widgetJson)
            }
        }

        const val genderViewKey = "genderView"
        const val genderKey = "gender"
        const val genderUrlKey = "genderUrl"
        const val maleKey = "M"
        const val femaleKey = "F"
        const val notKnownKey = "N"
    }


    /**
     * Stays N when prop has no gender key; any other string found there is kept as is.
     */
    var gender: String = notKnownKey

    var maleUrl: String = ""
    var femaleUrl: String = ""
    var notKnownUrl: String = ""

    var genderUrlObj: JSONObject? = null


    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        this.gender = propJson.optString(genderKey, notKnownKey)
        // The genderUrl object is keyed by M, F and N; a missing entry gives an empty URL, and the
        // object itself is kept so putProp can write that same object back.
        propJson.optJSONObject(genderUrlKey)?.let {
            femaleUrl = it.optString(femaleKey)
            maleUrl = it.optString(maleKey)
            notKnownUrl = it.optString(notKnownKey)
            genderUrlObj = it
        }
    }

    @Throws(JSONException::class)
    override fun putProp(prop: String, jsonObj: JSONObject) {
        super.putProp(prop, jsonObj)
        when (prop) {
            genderKey -> {
                jsonObj.put(genderKey, gender)
            }

            // Left out when prop had no genderUrl object.
            genderUrlKey -> {
                genderUrlObj?.let {
                    jsonObj.put(genderUrlKey, it)
                }
            }
        }
    }

}
