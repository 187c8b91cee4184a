package com.bralefen.proom.virtualview.bean

import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

/**
 * Rounded corners of a layout view: "radius" and "borderWidth" in dp, "borderColor" a colour.
 */
class ProomDyRoundBean(roundJson: JSONObject?) {

    companion object {
        const val RADIUS_KEY = "radius"
        const val BORDER_WIDTH_KEY = "borderWidth"
        const val BORDER_COLOR_KEY = "borderColor"

        fun isValid(roundJson: JSONObject?): Boolean {
            return roundJson != null && roundJson.has(RADIUS_KEY)
        }
    }

    private val radiusDp: Double = roundJson?.optDouble(RADIUS_KEY, 0.0) ?: 0.0
    private val borderWidthDp: Double = roundJson?.optDouble(BORDER_WIDTH_KEY, 0.0) ?: 0.0

    val radius: Float = ProomLayoutUtils.dpToPxFloat(radiusDp)
    val borderWidth: Float = ProomLayoutUtils.dpToPxFloat(borderWidthDp)
    val borderColor: ProomDyColorBean? = roundJson?.optJSONObject(BORDER_COLOR_KEY)
        ?.takeIf { ProomDyColorBean.isValid(it) }?.let { ProomDyColorBean(it) }

    fun toJson(): JSONObject? {
        val json = JSONObject().put(RADIUS_KEY, radiusDp).put(BORDER_WIDTH_KEY, borderWidthDp)
        borderColor?.toJson()?.let { json.put(BORDER_COLOR_KEY, it) }
        return json
    }
}
