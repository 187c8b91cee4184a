package com.bralefen.proom.virtualview.bean

import org.json.JSONObject

/**
 * A seat's "stream" object in the room layout. Only its presence is read: the layout listener is
 * told when a seat's stream changes.
 */
class ProomDyStreamBean(jsonObj: JSONObject)
