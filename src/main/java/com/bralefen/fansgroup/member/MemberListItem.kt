package com.bralefen.fansgroup.member

/**
 * A row of the member list: a Member or one of the placeholder rows. Sealed, so MemberAdapter's
 * when over the rows is exhaustive.
 */
sealed class MemberListItem
