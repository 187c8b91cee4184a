/*
 * Picture reference by uri. Width and height default to 0 when unknown.
 */
package com.bralefen.vote

data class PicInfo(val uri: String, val width: Int = 0, val height: Int = 0)
