/*
 * A singleton list item with no fields, so every use shares one instance.
 */
package com.bralefen.fansgroup.mine

object NoJoinedGroupHolder : FansGroupOfMineListItem()
