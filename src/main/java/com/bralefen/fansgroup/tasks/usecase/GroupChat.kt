/*
 * Group chat row in the task list, with a mutable state.
 */
package com.bralefen.fansgroup.tasks.usecase

data class GroupChat(
    val chatId: Long,
    val groupName: String,
    val groupAvatar: String,
    var state: Int
) :
    TaskListItem()
