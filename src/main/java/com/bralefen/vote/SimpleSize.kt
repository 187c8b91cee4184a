/*
 * Plain width and height pair, with no units or checks applied.
 */
package com.bralefen.vote

data class SimpleSize(val width: Int, val height: Int)
