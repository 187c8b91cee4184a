package com.bralefen.proom.virtualview.bean

import org.json.JSONArray
import org.json.JSONObject

/**
 * A background gradient: "colors", a list of colours, drawn from the first to the last.
 */
class ProomDyGradientBean(private val gradientJson: JSONObject) {

    val colors: IntArray = gradientJson.optJSONArray("colors").let { array: JSONArray? ->
        val list = ArrayList<Int>()
        for (i in 0 until (array?.length() ?: 0)) {
            array?.optJSONObject(i)?.takeIf { ProomDyColorBean.isValid(it) }?.let { list.add(ProomDyColorBean(it).color) }
        }
        list.toIntArray()
    }

    /** A gradient needs two colours at least. */
    fun isValid(): Boolean {
        return colors.size >= 2
    }

    fun toJson(): JSONObject? {
        return gradientJson
    }
}
