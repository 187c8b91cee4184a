/*
 * Holds the settings of an image widget and maps its numeric mode onto scale types for both Fresco
 * drawees and plain ImageViews. create builds the object and then runs parseWidgetJson. parseProps
 * fills src, defaultSrc, mode and blur from a props object, each with a default. putProp first
 * passes the prop name to the base class, then writes the named value back into the given JSON
 * object. The two scale getters share one mapping, so both kinds of view get the same fit for a
 * given mode.
 */
package com.bralefen.proom.virtualview.props

import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

/**
 * 图片组件属性：src、defaultSrc、mode、blur
 */
class ProomDyImageProps private constructor(json: JSONObject): ProomDyBaseViewProps(json) {
    var src = ""

    var defaultSrc = ""

    /**
     * 0：CENTER_CROP，1：FIT_CENTER，2：FIT_XY，其他按CENTER_CROP处理
     */
    var scaleMode = 0

    /**
     * 是否高斯模糊
     */
    var blur = false


    companion object {
        const val TYPE = "image"

        const val SRC_PROP = "src"
        const val DEFAULT_SRC_PROP = "defaultSrc"
        const val MODE_PROP = "mode"
        const val BLUR_PROP = "blur"

        fun create(widgetJson: JSONObject): ProomDyImageProps {
            val props = ProomDyImageProps(widgetJson)
            props.parseWidgetJson(widgetJson)
            return props
        }
    }

    override fun parseProps(propJson: JSONObject) {
        src = propJson.optString(SRC_PROP, "")
        defaultSrc = propJson.optString(DEFAULT_SRC_PROP, "")
        scaleMode = propJson.optInt(MODE_PROP, 0)
        // blur is read as a string with default "0" and turned into a boolean by
        // parseBooleanOrDefault, which falls back to false; putProp writes it back as a JSON
        // boolean, not as that string.
        val blurBool = propJson.optString(BLUR_PROP, "0")
        blur = ProomLayoutUtils.parseBooleanOrDefault(blurBool, false)
    }

    override fun putProp(
        prop: String,
        jsonObj: JSONObject
    ) {
        super.putProp(prop, jsonObj)
        when(prop) {
            SRC_PROP -> {
                jsonObj.put(SRC_PROP, src)
            }
            DEFAULT_SRC_PROP -> {
                jsonObj.put(DEFAULT_SRC_PROP, defaultSrc)
            }MODE_PROP -> {
                jsonObj.put(MODE_PROP, scaleMode)
            }BLUR_PROP -> {
                jsonObj.put(BLUR_PROP, blur)
            }
        }
    }

    /**
     * Mode 0 and any unlisted value, such as 5 or -1, give CENTER_CROP; getImageViewScaleType
     * below keeps the same mapping.
     */
    fun getScaleType(): ScalingUtils.ScaleType {
        return when(scaleMode) {
            0 -> ScalingUtils.ScaleType.CENTER_CROP
            1 -> ScalingUtils.ScaleType.FIT_CENTER
            2 -> ScalingUtils.ScaleType.FIT_XY
            else -> ScalingUtils.ScaleType.CENTER_CROP
        }
    }

    fun getImageViewScaleType(): ImageView.ScaleType {
        return when(scaleMode) {
            0 -> ImageView.ScaleType.CENTER_CROP
            1 -> ImageView.ScaleType.FIT_CENTER
            2 -> ImageView.ScaleType.FIT_XY
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }
}
