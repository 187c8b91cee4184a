/*
 * Holds a mini game's id, name, icon and jump data, each nullable and mutable.
 */
package com.bralefen.detail.refactor.dialog

import com.bralefen.main.home.bean.BaseJumpData

data class LiveMiniGameBean(
        var id: String?,
        var name: String?,
        var icon: String?,
        var jump_data: BaseJumpData?
)
