/*
 * Holds a frame widget's url string from prop, defaulting to empty; create fills it through
 * parseWidgetJson after the base constructor, and putProp exports it when url is requested.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONException
import org.json.JSONObject

class ProomDyFrameProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    companion object {
        fun create(widgetJson: JSONObject): ProomDyFrameProps {
            return ProomDyFrameProps(widgetJson).apply {
                parseWidgetJson(widgetJson)
            }
        }

        const val keyframeKey = "keyframe"
        const val urlKey = "url"
    }

    var url: String = ""

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        this.url = propJson.optString(urlKey, "")
    }

    @Throws(JSONException::class)
    override fun putProp(prop: String, jsonObj: JSONObject) {
        super.putProp(prop, jsonObj)
        when (prop) {
            // An empty url is still written, so the output always has the key once it is
            // requested.
            urlKey -> {
                jsonObj.put(urlKey, url)
            }
        }
    }

}
