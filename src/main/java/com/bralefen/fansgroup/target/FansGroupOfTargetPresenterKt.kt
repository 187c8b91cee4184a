/*
 * Opens an inner H5 page for the current user with sharing off. An omitted or null url falls back
 * to the fan-group default.
 */
@file:JvmName("FansGroupOfTargetPresenterKt")

package com.bralefen.fansgroup.target

import com.bralefen.h5.H5UrlConstants
import com.bralefen.user.UserUtils
import com.bralefen.utils.JumpUtils

fun openH5Page(title: String? = null, url: String? = H5UrlConstants.FANS_GROUP_URL) {
    JumpUtils.H5Inner.create(url
            ?: H5UrlConstants.FANS_GROUP_URL).title(title).userId(UserUtils.getUserId()).type(1).showShare(false).backgroundColor("#1a1a1a").start()
}
