/*
 * Callback contract for reacting to a tap on a group, by club id.
 */
package com.bralefen.fansgroup.member

import android.content.Context

interface MemberInterface {
    fun onGroupClick(context: Context, clubID: String)
}
