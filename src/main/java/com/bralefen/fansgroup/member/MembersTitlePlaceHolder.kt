/*
 * Singleton list entry that the adapter shows as the members title row.
 */
package com.bralefen.fansgroup.member

object MembersTitlePlaceHolder : MemberListItem()
