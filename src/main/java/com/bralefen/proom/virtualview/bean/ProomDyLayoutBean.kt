package com.bralefen.proom.virtualview.bean

import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

/**
 * Position and size of a layout view, in dp in the JSON and in px here. A key that is missing
 * leaves its px value at ProomLayoutUtils' invalid int (Int.MIN_VALUE): a missing width or height
 * fills the parent's area, a missing margin is not applied.
 */
class ProomDyLayoutBean(private val layoutJson: JSONObject) {

    var width = 0
    var height = 0
    var left = 0
    var top = 0
    var marginLeft = 0
    var marginTop = 0
    var marginRight = 0
    var marginBottom = 0
    var isCenterHorizontal = false
    var isCenterVertical = false
    var isHorizontalDynamic = false
    var isVerticalDynamic = false

    init {
        refresh()
    }

    /** Recomputes the px values from the dp values, for a changed screen scale. */
    fun refresh() {
        width = px("width")
        height = px("height")
        left = px("left").takeIf { it != ProomLayoutUtils.getInvalidInt() } ?: 0
        top = px("top").takeIf { it != ProomLayoutUtils.getInvalidInt() } ?: 0
        marginLeft = px("marginLeft")
        marginTop = px("marginTop")
        marginRight = px("marginRight")
        marginBottom = px("marginBottom")
        isCenterHorizontal = ProomLayoutUtils.parseBooleanOrDefault(layoutJson.optString("centerHorizontal", ""), false)
        isCenterVertical = ProomLayoutUtils.parseBooleanOrDefault(layoutJson.optString("centerVertical", ""), false)
        isHorizontalDynamic = ProomLayoutUtils.parseBooleanOrDefault(layoutJson.optString("horizontalDynamic", ""), false)
        isVerticalDynamic = ProomLayoutUtils.parseBooleanOrDefault(layoutJson.optString("verticalDynamic", ""), false)
    }

    private fun px(key: String): Int {
        return ProomLayoutUtils.dpToPx(layoutJson.optDouble(key, Double.NaN))
    }

    fun toJson(): JSONObject? {
        return layoutJson
    }
}
