/*
 * Callback for entering an anchor room's group chat from a Context.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context

interface GroupChatInterface {
    fun onEnterGroupChat(context: Context, anchorRoomId: Long)
}
