/*
 * Lets a container receive the follow button it should host.
 */
package com.bralefen.proom.virtualview

interface IFollowContainer {
    fun bindFollowButton(followButton: ProomFollowButton)
}
