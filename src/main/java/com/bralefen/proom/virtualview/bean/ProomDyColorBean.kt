package com.bralefen.proom.virtualview.bean

import android.graphics.Color
import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

/**
 * A colour of the room layout: "color" as "#RRGGBB" and "alpha" in [0,1].
 */
class ProomDyColorBean(colorJson: JSONObject) {

    companion object {
        const val COLOR_KEY = "color"
        const val ALPHA_KEY = "alpha"

        fun isValid(colorJson: JSONObject?): Boolean {
            return colorJson != null && colorJson.optString(COLOR_KEY, "").length == 7
        }

        fun defaultBean(): ProomDyColorBean {
            return ProomDyColorBean(JSONObject().put(COLOR_KEY, "#FFFFFF").put(ALPHA_KEY, 1.0))
        }
    }

    private val colorStr: String = colorJson.optString(COLOR_KEY, "")
    private val alpha: Double = colorJson.optDouble(ALPHA_KEY, 1.0)

    var color: Int = try {
        ProomLayoutUtils.parseColor(colorStr, alpha)
    } catch (e: Exception) {
        Color.WHITE
    }

    fun toJson(): JSONObject? {
        return JSONObject().put(COLOR_KEY, colorStr).put(ALPHA_KEY, alpha)
    }
}
