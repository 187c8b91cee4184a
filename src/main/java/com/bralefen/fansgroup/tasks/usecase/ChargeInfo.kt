/*
 * A task-list entry that carries the charge options, a level, a selected index and a failure flag.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ChargeInfo(val itemList: List<ChargeInfoItem>,
                      val level: Int,
                      val selectedIndex: Int,
                      val isFailure: Boolean = false
) : TaskListItem()
