/*
 * Plain data for one world popup, with its image and jump target.
 */
package com.bralefen.dialog.popup.world

import com.bralefen.main.home.bean.BaseJumpData

data class WorldDialogBean(
    var id: String?,
    var title: String?,
    var image: String?,
    var jump_data: BaseJumpData
)
