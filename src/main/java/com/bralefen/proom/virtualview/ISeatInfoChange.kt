/*
 * Callback for a seat update: index, occupancy, lock state and occupant.
 */
package com.bralefen.proom.virtualview

import com.bralefen.proom.bean.ProomUser

interface ISeatInfoChange {
    fun onSeatInfoChanged(i: Int, hasMember: Boolean, isSeatLocked: Boolean, member: ProomUser)
}
