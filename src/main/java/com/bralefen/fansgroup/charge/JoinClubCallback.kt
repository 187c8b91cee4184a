/*
 * Reports whether joining a club succeeded; the bean may be null.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.bean.JoinClubBean

interface JoinClubCallback {
    fun onJoinSuccess(bean:JoinClubBean?)

    fun onJoinFailed()
}
