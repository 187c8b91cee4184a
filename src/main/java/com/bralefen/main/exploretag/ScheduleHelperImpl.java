/*
 * Collects the live feeds at the positions currently visible in a `RecyclerView`, for the live
 * schedule. The visible range comes from the layout manager, and each position in it is looked up
 * through `FeedProvider`. Only entries that are `LiveFeed` are kept.
 */
package com.bralefen.main.exploretag;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ScheduleHelperImpl implements LiveScheduleForRecyclerView.ScheduleHelper {


    RecyclerView.LayoutManager layoutManager;
    FeedProvider feedProvider;

    public ScheduleHelperImpl(RecyclerView.LayoutManager layoutManager, FeedProvider feedProvider) {
        this.layoutManager = layoutManager;
        this.feedProvider = feedProvider;
    }

    @Override
    public List<LiveFeed> getLiveFeeds() {
        List<LiveFeed> list = new ArrayList<LiveFeed>();
        int[] visibleRange = getVisibleRange();
        // The range is inclusive at both ends. Null feeds and non-live feeds from the provider are
        // skipped.
        for (int position = visibleRange[0]; position <= visibleRange[1]; position++) {
            BaseFeed feed = feedProvider.getFeed(position);
            if (feed != null && feed instanceof LiveFeed) {
                list.add((LiveFeed) feed);
            }
        }

        return list;
    }

    /**
     * Supports linear and staggered grid managers. Any other manager leaves {0, 0}, so only
     * position 0 is queried.
     */
    private int[] getVisibleRange() {
        int[] positions = {0, 0};
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            positions[0] = llm.findFirstVisibleItemPosition();
            positions[1] = llm.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager) layoutManager;
            // Passing null makes the manager allocate one slot per span. The range runs from the
            // smallest first-visible position to the largest last-visible one. For example, spans
            // with firsts {4, 3} and lasts {9, 10} give 3 to 10.
            positions[0] = findMinPosition(sm.findFirstVisibleItemPositions((int[]) null));
            positions[1] = findMaxPosition(sm.findLastVisibleItemPositions((int[]) null));
        }
        return positions;
    }

    private int findMinPosition(int[] arr){
        int min = Integer.MAX_VALUE;
        for (int val : arr) {
            if (val < min) {
                min = val;
            }
        }
        return min;
    }
    private int findMaxPosition(int[] arr){
        int max = Integer.MIN_VALUE;
        for (int val : arr) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }


    public interface FeedProvider {
        public BaseFeed getFeed(int index);
    }
}
