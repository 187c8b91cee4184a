/*
 * Shows a section title row on a white background; bind sets the title and its more flag and makes
 * the row span every column.
 */
package com.bralefen.staggeredfeed

import android.graphics.Color

import com.bralefen.feed.stagged.StaggeredSectionTitleView

class StaggeredSectionTitleViewHolder(private val titleView: StaggeredSectionTitleView) : AbstractStaggeredViewHolder(titleView) {

    init {
        titleView.setBackgroundColor(Color.WHITE)
    }
    override fun bindData() {
    }

    fun bind(sectionTitle: SectionTitle) {
        titleView.setTitle(sectionTitle.title, sectionTitle.hasMore)
        setFullSpan(titleView)
    }
}
