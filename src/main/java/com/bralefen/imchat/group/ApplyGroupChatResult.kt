/*
 * Empty result type; the service returns one for any non-null response.
 */
package com.bralefen.imchat.group

class ApplyGroupChatResult()
