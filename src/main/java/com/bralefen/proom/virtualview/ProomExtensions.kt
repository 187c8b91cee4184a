/*
 * Extension checks that return true when a JSON object or array has no entries.
 */
package com.bralefen.proom.virtualview

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.isEmpty(): Boolean = (this.length() <= 0)

fun JSONArray.isEmpty(): Boolean = (this.length() <= 0)
