/*
 * Carries the anchor id and trace id sent with each join request.
 */
package com.bralefen.imchat.group

class ApplyGroupChatParams(
    val anchorId: String, //主播id，必传参数
    val traceid: String
)
