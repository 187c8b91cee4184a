/*
 * Base for widget property holders: the constructor reads id, name, desc, data and the shared
 * styling keys under prop, and buildJson writes a requested subset back out. Subclasses add their
 * own fields through parseProps and putProp, and their factory must call parseWidgetJson after
 * construction, because fields assigned during the base init would be reset by the subclass's own
 * initializers, which run later. Export routes each requested name through putProperty, which
 * handles the base keys and passes every other name to putProp.
 */
package com.bralefen.proom.virtualview.props

import android.text.TextUtils
import android.view.View
import androidx.core.view.ViewCompat
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.bean.ProomDyGradientBean
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.bean.ProomDyRoundBean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class ProomDyBaseViewProps(jsonObj: JSONObject) {

    companion object {
        const val idKey = "id"
        const val nameKey = "name"
        const val descKey = "desc"
        const val propKey = "prop"
        const val layoutKey = "layout"
        const val roundKey = "round"
        const val bgColorKey = "bgColor"
        const val bgGradientKey = "bgGradient"
        const val visibleKey = "visible"
        const val dispatchOnClickKey = "isDispatchOnClickEvent"
        const val dataKey = "data"
    }

    var id: String = ""
    var name: String = ""
    var desc: String = ""

    var data: JSONObject? = null

    var layoutBean: ProomDyLayoutBean? = null

    var roundBean: ProomDyRoundBean? = null

    var colorBean: ProomDyColorBean? = null

    var gradientBean: ProomDyGradientBean? = null

    var visibility: Int = View.VISIBLE

    var dispatchOnClick: Boolean = false

    init {
        id = jsonObj.optString(idKey, "")
        name = jsonObj.optString(nameKey, "")
        desc = jsonObj.optString(descKey, "")
        data = jsonObj.optJSONObject(dataKey)
        // An absent or empty id is replaced by a fresh ViewCompat.generateViewId value as a
        // decimal string, so every instance ends up with a non-empty id.
        if (TextUtils.isEmpty(id)){
            id =  ViewCompat.generateViewId().toString()
        }
        jsonObj.optJSONObject(propKey)?.let { propJson ->
            applyProps(propJson)
        }
    }

    /**
     * Runs subclass parsing on the same prop object the constructor used; each shown subclass's
     * create calls it right after construction.
     */
    protected open fun parseWidgetJson(jsonObj: JSONObject) {
        jsonObj.optJSONObject(propKey)?.let { propJson ->
            parseProps(propJson)
        }
    }

    open fun parseProps(propJson: JSONObject) {

    }

    /** Writes a subclass-specific property into [jsonObj]. */
    @Throws(JSONException::class)
    open fun putProp(prop: String, jsonObj: JSONObject) {

    }

    /**
     * Each styling bean is set only when its object is present and, for round, color and gradient,
     * passes its isValid check; otherwise the field stays null and buildJson skips that key.
     */
    private fun applyProps(propJson: JSONObject) {
        propJson.optJSONObject(layoutKey)?.let { layoutObj ->
            layoutBean = ProomDyLayoutBean(layoutObj)
        }

        val roundObj = propJson.optJSONObject(roundKey)
        if (ProomDyRoundBean.isValid(roundObj)) {
            roundBean = ProomDyRoundBean(roundObj)
        }

        val colorObj = propJson.optJSONObject(bgColorKey)
        if (ProomDyColorBean.isValid(colorObj)) {
            colorBean = ProomDyColorBean(colorObj)
        }

        propJson.optJSONObject(bgGradientKey)?.let { gradientObj ->
            val bean = ProomDyGradientBean(gradientObj)
            if (bean.isValid()){
                gradientBean = bean
            }
        }

        // optString never returns null, so this block always runs; a missing key reaches
        // parseBooleanOrDefault as an empty string with default true, and a false result hides the
        // view with GONE, never INVISIBLE.
        propJson.optString(visibleKey, "")?.let {
            this.visibility = if (ProomLayoutUtils.parseBooleanOrDefault(it, true)) View.VISIBLE else View.GONE
        }
        dispatchOnClick = propJson.optBoolean(dispatchOnClickKey, false)
    }

    /**
     * jsonArray lists the property names to export, e.g. [layout, visible, src] yields layout only
     * if layoutBean is set, visible as true or false, and src from the subclass; non-string
     * entries are passed as their text.
     */
    @Throws(JSONException::class)
    fun buildJson(jsonArray: JSONArray): JSONObject {
        return JSONObject().apply {
            for (index in 0 until jsonArray.length()) {
                jsonArray.optString(index)?.let { prop ->
                    putProperty(prop, this)
                }
            }
        }
    }

    @Throws(JSONException::class)
    private fun putProperty(prop: String, jsonObj: JSONObject) {
        when (prop) {
            layoutKey -> {
                layoutToJson()?.let { jsonObj.put(layoutKey, it) }
            }

            roundKey -> {
                roundToJson()?.let { jsonObj.put(roundKey, it) }
            }

            bgColorKey -> {
                colorToJson()?.let { jsonObj.put(bgColorKey, it) }
            }

            bgGradientKey->{
                gradientToJson()?.let { jsonObj.put(bgGradientKey, it) }
            }
            visibleKey -> {
                jsonObj.put(visibleKey, isVisible())
            }

            else -> {
                putProp(prop, jsonObj)
            }
        }
    }

    private fun layoutToJson(): JSONObject? {
        return layoutBean?.toJson()
    }

    private fun roundToJson(): JSONObject? {
        return roundBean?.toJson()
    }


    private fun colorToJson(): JSONObject? {
        return colorBean?.toJson()
    }

    private fun gradientToJson():JSONObject?{
        return gradientBean?.toJson()
    }

    private fun isVisible():Boolean{
        return visibility == View.VISIBLE
    }

}
