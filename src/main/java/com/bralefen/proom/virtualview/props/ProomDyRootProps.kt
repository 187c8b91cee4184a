/*
 * Props of the root layout: a view group that may also carry a background layout and a settings
 * bean. applyProps reads bgLayout and setting before handing the same JSON to the group's
 * applyProps, so both are set before the group's own handling runs. Each stays null when its key
 * is missing or is not an object.
 */
package com.bralefen.proom.virtualview.props

import com.bralefen.proom.virtualview.bean.ProomDySettingBean
import org.json.JSONObject

/**
 * 根视图属性，可额外包含bgLayout和setting
 */
class ProomDyRootProps private constructor(json: JSONObject): ProomDyViewGroupProps(json) {
    companion object {

        const val TYPE = "root"
        const val BG_LAYOUT_PROP = "bgLayout"
        const val SETTING_PROP = "setting"

        fun create(jsonObj: JSONObject): ProomDyRootProps{
            val props = ProomDyRootProps(jsonObj)
            props.parseWidgetJson(jsonObj)
            return props
        }
    }

    var bgLayout: ProomDyViewGroupProps ? = null
    var setting: ProomDySettingBean? = null

    override fun applyProps(jsonObj: JSONObject) {
        jsonObj.optJSONObject(ProomDyRootProps.BG_LAYOUT_PROP)?.let {
            this.bgLayout = ProomDyViewGroupProps.create(it)
        }
        jsonObj.optJSONObject(ProomDyRootProps.SETTING_PROP)?.let {
            this.setting = ProomDySettingBean(it)
        }
        super.applyProps(jsonObj)
    }

}
