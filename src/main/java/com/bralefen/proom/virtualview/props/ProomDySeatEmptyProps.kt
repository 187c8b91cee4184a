/*
 * Holds the props for a seat's empty state: create stores the seat number and the host and guest
 * flags, then parses the widget JSON, whose children come only from the names the group base
 * recognises.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDySeatEmptyProps : ProomDyViewGroupProps {

    var seat: Int = -1
    var asHost: Boolean = false
    var asGuest: Boolean = true

    private constructor(jsonObj: JSONObject) : super(jsonObj)

    companion object {

        const val TYPE = "empty"

        fun create(jsonObj: JSONObject, seat: Int, asHost: Boolean, asGuest: Boolean): ProomDySeatEmptyProps {
            val props = ProomDySeatEmptyProps(jsonObj)
            props.seat = seat
            props.asHost = asHost
            props.asGuest = asGuest
            props.parseWidgetJson(jsonObj)
            return props
        }
    }

}
