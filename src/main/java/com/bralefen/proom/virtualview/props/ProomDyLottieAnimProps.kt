/*
 * Holds the settings of a Lottie animation widget: whether it loops and the url of its animation
 * file. Unlike the image, label, mute button and online view props, parseProps first lets the base
 * class read the props object before it reads loop and url.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

/**
 * Lottie动画组件属性：loop、url
 */
class ProomDyLottieAnimProps private constructor(json: JSONObject): ProomDyBaseViewProps(json) {
    companion object {
        const val TYPE = "lottie"

        const val LOOP_PROP = "loop"
        const val URL_PROP = "url"

        fun create(widgetJson: JSONObject): ProomDyLottieAnimProps {
            val props = ProomDyLottieAnimProps(widgetJson)
            props.parseWidgetJson(widgetJson)
            return props
        }
    }
    /**
     * 是否一直循环播放
     */
    var loop = true
    /**
     * Lottie动画文件
     */
    var url = ""


    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // optBoolean also accepts the strings "true" and "false", unlike the string-based blur
        // parsing in the image props.
        loop = propJson.optBoolean(LOOP_PROP, true)
        url = propJson.optString(URL_PROP, "")
    }

    override fun putProp(
        prop: String,
        jsonObj: JSONObject
    ) {
        super.putProp(prop, jsonObj)
        when(prop) {
            URL_PROP -> {
                jsonObj.put(URL_PROP, url)
            }
        }
    }
}
