package com.bralefen.main;

import com.bralefen.bean.feed.BaseFeed;

/**
 * A list item view that shows one feed; the display statistics read the feed back from the view.
 */
public interface FeedView {

    BaseFeed getFeed();
}
