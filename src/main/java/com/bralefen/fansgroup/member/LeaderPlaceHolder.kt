/*
 * Singleton row placed before the leader's row on the first page.
 */
package com.bralefen.fansgroup.member

object LeaderPlaceHolder : MemberListItem()
