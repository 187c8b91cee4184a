/*
 * Sealed base for the row types that the adapter maps to view types.
 */
package com.bralefen.fansgroup.mine

sealed class FansGroupOfMineListItem {

}
