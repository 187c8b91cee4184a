package com.bralefen.staggeredfeed

/**
 * One item of the staggered feed list: a card row, a feed, an activity or a section title.
 */
sealed class StaggeredFeedItem
