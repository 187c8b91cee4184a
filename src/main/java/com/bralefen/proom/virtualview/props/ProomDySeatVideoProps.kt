/*
 * Holds the props for a seat's video state, built the same way as the sleep state: create stores
 * the seat number before parsing, and child names the group base does not recognise arrive in
 * addChildView.
 */
package com.bralefen.proom.virtualview.props

import android.graphics.Rect
import org.json.JSONObject

class ProomDySeatVideoProps : ProomDyViewGroupProps {

    var seat: Int = -1
    var bounds: Rect? = null

    private constructor(jsonObj: JSONObject) : super(jsonObj)

    companion object {

        const val TYPE = "video"

        fun create(jsonObj: JSONObject, seat: Int): ProomDySeatVideoProps {
            val props = ProomDySeatVideoProps(jsonObj)
            props.seat = seat
            props.parseWidgetJson(jsonObj)
            return props
        }
    }

    /**
     * Same name mapping as the sleep state: each match is appended to childList at the position of
     * its JSON entry, and unmatched names are dropped because the base hook is empty.
     */
    override fun addChildView(childName: String, childJson: JSONObject, childList: MutableList<ProomDyBaseViewProps>) {
        super.addChildView(childName, childJson, childList)

        when (childName) {
            "muteButton" -> {
                val props = ProomDyMuteButtonProps.create(childJson)
                childList.add(props)
            }
            "onlineView" -> {
                val props = ProomDyOnlineViewProps.create(childJson)
                childList.add(props)
            }
            "audioAnim" -> {
                val props = ProomDyLottieAnimProps.create(childJson)
                childList.add(props)
            }
            "stampView" -> {
                val props = ProomDyImageProps.create(childJson)
                childList.add(props)
            }
            "selectBgView" -> {
                val props = ProomDyViewGroupProps.create(childJson)
                childList.add(props)
            }
        }
    }

}
