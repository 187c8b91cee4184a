/*
 * Holds the group title row. It binds no data and only exposes the layout to inflate.
 */
package com.bralefen.fansgroup.mine

import android.view.View
import com.bralefen.fansgroup.R

class GroupItemTitleViewHolder(view: View) : FansGroupOfMineListItemViewHolder(view) {
    companion object {
        val layoutId: Int
            get() = R.layout.view_fans_group_of_mine_group_title
    }
}
