/*
 * Holds a contributors widget's fan-avatar sizes, read in dp from prop and stored in pixels
 * through ProomLayoutUtils, then converted back to dp when putProp exports them. create calls
 * parseWidgetJson once the instance exists, so these fields are filled after the base constructor.
 */
package com.bralefen.proom.virtualview.props

import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONException
import org.json.JSONObject

class ProomDyContributorsProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    companion object {
        fun create(widgetJson: JSONObject): ProomDyContributorsProps {
            return ProomDyContributorsProps(widgetJson).apply {
                parseWidgetJson(widgetJson)
            }
        }

        const val contributeViewKey = "contributeView"
        const val fansWidthKey = "fansWidth"
        const val fansMarginKey = "fansMargin"
        const val fansBorderWidthKey = "fansBorderWidth"
    }

    var fansWidth: Float = 0f
    var fansMargin: Float = 0f
    var fansBorderWidth: Float = 0f

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // Missing or non-numeric values reach dpToPxFloat as NaN.
        fansWidth = ProomLayoutUtils.dpToPxFloat(propJson.optDouble(fansWidthKey, Double.NaN))
        fansMargin = ProomLayoutUtils.dpToPxFloat(propJson.optDouble(fansMarginKey, Double.NaN))
        fansBorderWidth = ProomLayoutUtils.dpToPxFloat(propJson.optDouble(fansBorderWidthKey, Double.NaN))
    }

    @Throws(JSONException::class)
    override fun putProp(prop: String, jsonObj: JSONObject) {
        super.putProp(prop, jsonObj)
        // Each key has its own export test: width must be positive, margin only has to differ from
        // the invalid-float marker, so negative margins are written, and border width need only
        // exceed -1, so a border of 0 is written while a width of 0 is not.
        when (prop) {
            fansWidthKey -> {
                if (fansWidth > 0) {
                    jsonObj.put(fansWidthKey, ProomLayoutUtils.pxToDpFloat(fansWidth))
                }
            }

            fansMarginKey -> {
                if (fansMargin != ProomLayoutUtils.getInvalidFloat()) {
                    jsonObj.put(fansMarginKey, ProomLayoutUtils.pxToDpFloat(fansMargin))
                }
            }

            fansBorderWidthKey -> {
                if (fansBorderWidth > -1) {
                    jsonObj.put(fansBorderWidthKey, ProomLayoutUtils.pxToDpFloat(fansBorderWidth))
                }
            }
        }
    }

}
