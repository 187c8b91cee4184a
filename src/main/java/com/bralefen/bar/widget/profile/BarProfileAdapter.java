/*
 * Shows a horizontally paged list of feed covers that wraps around, by reporting LOOP_COUNT pages
 * whenever there is more than one feed and mapping each page to feed index position % dataCount.
 * Destroyed cover views go into a pool and are reused for later pages. The adapter also remembers
 * the primary page's view so that its video can be stopped when the page changes.
 */
package com.bralefen.bar.widget.profile;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bar.bean.UserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BarProfileAdapter extends PagerAdapter {
    /**
     * With more than one feed, the pager sees this many pages. For example, with 6 feeds, page
     * 1000 shows feed 1000 % 6 = 4.
     */
    public static final int LOOP_COUNT = 2000;

    private List<UserInfo.Feed> feeds = new ArrayList<>();
    private LinkedList<BarProfileCoverView> recycledViews = new LinkedList<>();
    private int currentPosition = -1;
    /**
     * Cached size of feeds. setFeeds keeps it in sync, and the page count and every modulo mapping
     * read it.
     */
    private int dataCount = feeds.size();
    private BarProfileCoverView currentView = null;

    public void setFeeds(List<UserInfo.Feed> list) {
        feeds = list;
        dataCount = feeds.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero or one feed is not looped, so a single cover cannot be swiped.
        return dataCount > 1 ? LOOP_COUNT : dataCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // so pages rebind after setFeeds.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, page 1003 with 5 feeds binds feed 3.
        int dataPosition = position % dataCount;
        BarProfileCoverView view;
        // poll returns null when the pool is empty, which falls through to building a full-size
        // view.
        view = recycledViews.poll();
        if (view == null) {
            view = new BarProfileCoverView(container.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
        }
        container.addView(view);
        view.bindFeed(feeds.get(dataPosition));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        BarProfileCoverView view = (BarProfileCoverView) object;
        view.stopPlayback();
        container.removeView(view);
        // Views are added at the head and polled from the head, so the most recently destroyed
        // view is reused first. stopPlayback has already reset its player and cover.
        recycledViews.addFirst(view);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (BarProfileCoverView) object;
        // Gives -1 when there is no data, otherwise the feed index of the primary page.
        currentPosition = dataCount > 0 ? position % dataCount : -1;
    }

    public void stopCurrentPlayer() {
        if (currentView != null) {
            currentView.stopPlayback();
        }
    }
}
