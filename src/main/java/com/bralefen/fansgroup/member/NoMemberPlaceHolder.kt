/*
 * Singleton list entry that the adapter shows when no other member remains.
 */
package com.bralefen.fansgroup.member

object NoMemberPlaceHolder : MemberListItem()
