package com.bralefen.kotlin

/**
 * A request's parameters: subclasses put the query values into the map (getParams()[key] = value)
 * and the services send asMap() with the request.
 */
open class Params {
    private val params: MutableMap<String, String> = LinkedHashMap()

    fun getParams(): MutableMap<String, String> = params

    fun asMap(): Map<String, String> = params

    val map: Map<String, String>
        get() = params

    val paramMap: MutableMap<String, String>
        get() = params
}
