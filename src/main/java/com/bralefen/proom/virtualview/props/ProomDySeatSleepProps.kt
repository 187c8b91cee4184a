/*
 * Holds the props for a seat's sleep state: create stores the seat number before parsing the
 * widget JSON, and the group base passes any child name it does not recognise to addChildView
 * below.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDySeatSleepProps : ProomDyViewGroupProps {

    var seat: Int = -1

    private constructor(jsonObj: JSONObject) : super(jsonObj)

    companion object {

        const val TYPE = "sleep"

        fun create(jsonObj: JSONObject, seat: Int): ProomDySeatSleepProps {
            val props = ProomDySeatSleepProps(jsonObj)
            props.seat = seat
            props.parseWidgetJson(jsonObj)
            return props
        }
    }

    /**
     * Maps extra child names to their props types, appending each one in array order; for example,
     * "muteButton" becomes a mute-button props entry. The base hook does nothing, so a name not
     * matched here is dropped.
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
