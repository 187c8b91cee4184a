/*
 * Holds the two image sources of an online status view, onSrc for the online state and offSrc for
 * the offline one. The object is built by create, which runs parseWidgetJson. parseProps defaults
 * either missing source to an empty string. putProp defers to the base class before writing the
 * one named source.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

/**
 * 在线状态视图属性：onSrc、offSrc
 */
class ProomDyOnlineViewProps private constructor(json: JSONObject): ProomDyBaseViewProps(json) {
    companion object {
        const val TYPE = "onlineView"

        const val ON_SRC_PROP = "onSrc"
        const val OFF_SRC_PROP = "offSrc"

        fun create(widgetJson: JSONObject): ProomDyOnlineViewProps {
            val props = ProomDyOnlineViewProps(widgetJson)
            props.parseWidgetJson(widgetJson)
            return props
        }
    }

    var onSrc = ""
    var offSrc = ""

    override fun parseProps(propJson: JSONObject) {
        onSrc = propJson.optString(ON_SRC_PROP, "")
        offSrc = propJson.optString(OFF_SRC_PROP, "")
    }

    override fun putProp(
        prop: String,
        jsonObj: JSONObject
    ) {
        super.putProp(prop, jsonObj)
        when(prop) {
            ON_SRC_PROP -> {
                jsonObj.put(ON_SRC_PROP, onSrc)
            }OFF_SRC_PROP -> {
                jsonObj.put(OFF_SRC_PROP, offSrc)
            }
        }
    }
}
