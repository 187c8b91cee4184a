/*
 * Props of one seat's audio view, a view group that records which seat it stands for and turns its
 * named children into typed props. create stores seatIndex before calling parseWidgetJson, so the
 * index is already set while the JSON is parsed. addChildView first lets the parent class handle
 * each child, then appends a typed props object for the names it knows.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

/**
 * 单个座位的音频视图属性，按子视图类型创建对应的属性
 */
class ProomDySeatAudioProps private constructor(json: JSONObject): ProomDyViewGroupProps(json) {
    companion object {
        const val TYPE = "audio"

        fun create(jsonObj: JSONObject, seatIndex: Int): ProomDySeatAudioProps{
            val props = ProomDySeatAudioProps(jsonObj)
            props.seatIndex = seatIndex
            props.parseWidgetJson(jsonObj)
            return props
        }
    }


    /**
     * 座位索引
     */
    var seatIndex: Int = -1



    override fun addChildView(
        childName: String,
        childJson: JSONObject,
        childList: MutableList<ProomDyBaseViewProps>
    ) {
        super.addChildView(childName, childJson, childList)
        // Unknown child names add nothing here. audioAnim becomes Lottie props, selectBgView
        // becomes a plain view group, and stampView becomes image props.
        when(childName) {
            ProomDyOnlineViewProps.TYPE -> {
                ProomDyOnlineViewProps.create(childJson).let {
                    childList.add(it)
                }
            }
            "audioAnim" -> {
                ProomDyLottieAnimProps.create(childJson).let {
                    childList.add(it)
                }
            }
            ProomDyMuteButtonProps.TYPE -> {
                ProomDyMuteButtonProps.create(childJson).let {
                    childList.add(it)
                }
            }
            "selectBgView" -> {
                ProomDyViewGroupProps.create(childJson).let {
                    childList.add(it)
                }
            }
            "stampView" -> {
                ProomDyImageProps.create(childJson).let {
                    childList.add(it)
                }
            }
        }
    }




}
