/*
 * A stateless marker list item for the group title row.
 */
package com.bralefen.fansgroup.mine

object GroupTitleHolder: FansGroupOfMineListItem()
