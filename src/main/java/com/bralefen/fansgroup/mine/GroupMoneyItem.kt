/*
 * Carries the fund balance and the stage level for the balance row.
 */
package com.bralefen.fansgroup.mine

data class GroupMoneyItem(val balance: Long, val level: Int) : FansGroupOfMineListItem()
