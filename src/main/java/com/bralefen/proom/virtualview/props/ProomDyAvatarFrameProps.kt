/*
 * Carries an avatar-frame widget's res value on top of the shared base props. create lets the base
 * constructor read the common fields, then calls parseWidgetJson so parseProps fills res, and
 * putProp emits res as a nested JSON object rather than a string.
 */
package com.bralefen.proom.virtualview.props

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

class ProomDyAvatarFrameProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    companion object {
        fun create(widgetJson: JSONObject): ProomDyAvatarFrameProps {
            return ProomDyAvatarFrameProps(widgetJson).apply {
                parseWidgetJson(widgetJson)
            }
        }

        const val keyframeProKey = "keyframePro"
        const val resKey = "res"
    }


    var res: String = ""

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        res = propJson.optString(resKey, "")
    }

    @Throws(JSONException::class)
    override fun putProp(prop: String, jsonObj: JSONObject) {
        super.putProp(prop, jsonObj)
        when (prop) {
            resKey -> {
                if (!TextUtils.isEmpty(res)) {
                    try {
                        // res holds the text of the source value, so it is re-parsed here; text
                        // that is not a JSON object is logged and the key is left out.
                        jsonObj.put(resKey, JSONObject(res))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
