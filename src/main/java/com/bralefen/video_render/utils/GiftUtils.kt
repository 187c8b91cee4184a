/*
 * Rewrites URLs that contain s3Host so they start with replacePrefix, but only while enabled is
 * true and a prefix is set; every other URL is returned unchanged.
 */
package com.bralefen.video_render.utils

import android.net.Uri
import android.text.TextUtils

object GiftUtils {
    var enabled = false
    var replacePrefix = ""
    const val s3Host = "gift.s3.media.example"

    fun replaceUrl(url: String): String {
        val needReplace = url.isNotEmpty() && url.contains(s3Host) && enabled && replacePrefix.isNotEmpty()
        if (!needReplace) return url
        if (TextUtils.isEmpty(replacePrefix)) return url
        val uri = Uri.parse(url)
        val host = uri.host
        val pathSegment = uri.path
        val query = uri.query

        val sb = StringBuilder()
        sb.append(replacePrefix).append(host)
        if (!TextUtils.isEmpty(pathSegment)) {
            sb.append(pathSegment)
        }
        if (!TextUtils.isEmpty(query)) {
            sb.append("?").append(query)
        }
        return sb.toString()
    }
}
