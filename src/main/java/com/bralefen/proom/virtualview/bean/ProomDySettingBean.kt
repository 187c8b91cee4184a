package com.bralefen.proom.virtualview.bean

import org.json.JSONObject

/**
 * The root layout's "setting" object; nothing reads a field of it yet.
 */
class ProomDySettingBean(val settingJson: JSONObject)
