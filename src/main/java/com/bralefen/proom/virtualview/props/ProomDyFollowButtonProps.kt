/*
 * Holds a follow button's src string from prop, defaulting to empty, and exports it through
 * putProp after the base class has had its turn; create runs parseWidgetJson after construction so
 * src gets filled.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONException
import org.json.JSONObject

class ProomDyFollowButtonProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    companion object {
        fun create(widgetJson: JSONObject): ProomDyFollowButtonProps {
            return ProomDyFollowButtonProps(widgetJson).apply {
                parseWidgetJson(widgetJson)
            }
        }

        const val followButtonKey = "followButton"
        const val srcKey = "src"
    }

    var src: String = ""

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        this.src = propJson.optString(srcKey, "")
    }

    @Throws(JSONException::class)
    override fun putProp(prop: String, jsonObj: JSONObject) {
        super.putProp(prop, jsonObj)
        when (prop) {
            // src is written even when empty, so a requested src key always appears in the output.
            srcKey -> {
                jsonObj.put(srcKey, src)
            }
        }
    }

}
