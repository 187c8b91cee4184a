package com.bralefen.fansgroup.member

import android.view.View

/** Rows of the member list with fixed content: the leader slot, the title, the no-member row. */
class LeaderPlaceHolderViewHolder(view: View) : AbstractMemberViewHolder(view)

class MemberTitlePlaceHolderViewHolder(view: View) : AbstractMemberViewHolder(view)

class NoMemberViewHolder(view: View) : AbstractMemberViewHolder(view)
