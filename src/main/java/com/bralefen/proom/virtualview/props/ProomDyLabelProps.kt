/*
 * Holds the settings of a text widget and turns them into Android values: pixel sizes, gravity
 * flags and a typeface. parseProps reads each prop with a default. It stores textSize and maxWidth
 * in dp and at once derives their pixel values through ProomLayoutUtils. updateDerivedSizes redoes
 * that derivation from the stored dp values without reading any JSON. putProp writes one named
 * prop back after first passing the name to the base class; for maxWidth it writes dp converted
 * from the pixel value.
 */
package com.bralefen.proom.virtualview.props

import android.graphics.Typeface
import android.view.Gravity
import com.bralefen.GlobalFunctions
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import org.json.JSONObject

/**
 * 文本组件属性，textSize和maxWidth按dp解析，并换算为像素值
 */
class ProomDyLabelProps private constructor(widgetJson: JSONObject): ProomDyBaseViewProps(widgetJson) {

    companion object {
        const val TYPE = "label"
        const val TEXT_PROP = "text"
        const val TEXT_SIZE_PROP = "textSize"
        const val TEXT_COLOR_PROP = "textColor"
        const val MAX_WIDTH_PROP = "maxWidth"
        const val ELLIPSIZE_PROP = "ellipsize"
        const val MAX_LINES_PROP = "maxLines"
        const val GRAVITY_PROP = "gravity"
        const val FORMAT_PROP = "format"
        const val FONT_NAME_PROP = "fontName"

        const val ELLIPSIZE_DEFAULT = 0
        const val GRAVITY_ALT = 1
        const val GRAVITY_DEFAULT = 0
        const val DEFAULT_MAX_LINES = 1
        const val FORMAT_DEFAULT = 0

        fun create(widgetJson: JSONObject): ProomDyLabelProps {
            val props = ProomDyLabelProps(widgetJson)
            props.parseWidgetJson(widgetJson)
            return props
        }
    }

    var text = ""

    /**
     * Within this class, each px field is only assigned from its dp partner, so changing a dp
     * value needs updateDerivedSizes to keep the pair in step.
     */
    var textSizePx = ProomLayoutUtils.getInvalidFloat()
    var textSizeDp = Double.NaN

    var textColor: ProomDyColorBean = ProomDyColorBean.defaultBean()

    /**
     * maxWidthPx starts at 0, and putProp leaves maxWidth out while it is not positive.
     */
    var maxWidthPx = 0
    var maxWidthDp = Double.NaN

    var ellipsize = ELLIPSIZE_DEFAULT
    var maxLines = DEFAULT_MAX_LINES
    var gravity = GRAVITY_DEFAULT

    var format = FORMAT_DEFAULT

    var fontName = ""


    /**
     * 更新文字大小和最大宽度的像素值
     */
    fun updateDerivedSizes() {
        this.textSizePx = ProomLayoutUtils.dpToPxFloat(textSizeDp)
        this.maxWidthPx = ProomLayoutUtils.dpToPx(maxWidthDp)
    }

    override fun parseProps(propJson: JSONObject) {
        text = propJson.optString(TEXT_PROP, "")
        // A missing or non-numeric textSize or maxWidth leaves NaN in the dp field rather than 0.
        textSizeDp = propJson.optDouble(TEXT_SIZE_PROP, Double.NaN)
        textSizePx = ProomLayoutUtils.dpToPxFloat(textSizeDp)
        // A textColor that is absent or is not a JSON object falls back to
        // ProomDyColorBean.defaultBean().
        textColor =  propJson.optJSONObject(TEXT_COLOR_PROP)?.let {
            ProomDyColorBean(
                colorJson = it
            )
        } ?: run {
            ProomDyColorBean.defaultBean()
        }
        maxWidthDp =  propJson.optDouble(MAX_WIDTH_PROP, Double.NaN)
        maxWidthPx = ProomLayoutUtils.dpToPx(maxWidthDp)
        ellipsize = propJson.optInt(ELLIPSIZE_PROP, ELLIPSIZE_DEFAULT)
        maxLines = propJson.optInt(MAX_LINES_PROP, DEFAULT_MAX_LINES)
        gravity = propJson.optInt(GRAVITY_PROP, GRAVITY_DEFAULT)
        format = propJson.optInt(FORMAT_PROP, FORMAT_DEFAULT)
        fontName = propJson.optString(FONT_NAME_PROP, "")
    }

    override fun putProp(
        prop: String,
        jsonObj: JSONObject
    ) {
        super.putProp(prop, jsonObj)

        when(prop) {
            FORMAT_PROP -> {
                jsonObj.put(FORMAT_PROP, format)
            }TEXT_COLOR_PROP -> {
                // If toJson returns null, the key is left out instead of being written as null.
                textColor.toJson()?.let {
                    jsonObj.put(TEXT_COLOR_PROP, it)
                }
            }TEXT_PROP -> {
                jsonObj.put(TEXT_PROP, text)
            }GRAVITY_PROP -> {
                jsonObj.put(GRAVITY_PROP, gravity)
            }MAX_LINES_PROP -> {
                jsonObj.put(MAX_LINES_PROP, maxLines)
            }MAX_WIDTH_PROP -> {
                // The value written is converted back from maxWidthPx by pxToDp rather than copied
                // from maxWidthDp.
                if(maxWidthPx > 0) {
                    jsonObj.put(MAX_WIDTH_PROP, ProomLayoutUtils.pxToDp(maxWidthPx))
                }
            }ELLIPSIZE_PROP -> {
                jsonObj.put(ELLIPSIZE_PROP, ellipsize)
            }
        }
    }


    /**
     * 获取重力标志位：1为垂直居中靠右，2为居中，其他为垂直居中靠左
     */
    fun getGravityFlags(): Int {
        // Gravity 0 and any unknown value give vertical-center left. GRAVITY_ALT gives right,
        // and 2 gives full center.
        var flags = Gravity.CENTER_VERTICAL or Gravity.LEFT
        when(gravity) {
            GRAVITY_ALT -> {
                flags = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }2 -> {
                flags = Gravity.CENTER
            }
        }
        return flags
    }

    /**
     * 按fontName返回字体，未匹配时返回Typeface.DEFAULT
     */
    fun getTypeface(): Typeface? {
        // Matching is exact and case-sensitive, so "Bold" or an empty fontName gives
        // Typeface.DEFAULT.
        return when(fontName) {
            "bold" -> {
                GlobalFunctions.getBoldTypeface()
            }"italic" -> {
               GlobalFunctions.getItalicTypeface()
            } "archive" -> {
                GlobalFunctions.getDinBlackItalicTypeface()
            }"cyrillic" -> {
                GlobalFunctions.getCyrillicTypeface()
            }
            else -> {
                Typeface.DEFAULT
            }
        }
    }
}
