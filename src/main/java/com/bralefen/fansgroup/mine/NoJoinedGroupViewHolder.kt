/*
 * A view holder that only passes its view to the base class.
 */
package com.bralefen.fansgroup.mine

import android.view.View

class NoJoinedGroupViewHolder(view: View) : FansGroupOfMineListItemViewHolder(view) {
}
