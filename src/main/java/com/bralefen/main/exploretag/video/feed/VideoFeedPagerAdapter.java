/*
 * Supplies a ViewPager with the video feed fragments held in its own list, which setFragments
 * replaces. getItem returns the stored instances, and page titles come from each fragment's
 * getTitle.
 */
package com.bralefen.main.exploretag.video.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频Feed流适配器
 */
public class VideoFeedPagerAdapter extends FragmentStatePagerAdapter {
    private List<VideoFeedFragment> fragments = new ArrayList<>();

    public VideoFeedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments == null) {
            return "";
        }

        // An out-of-range position returns an empty title instead of throwing.
        if (position < 0 || position >= fragments.size()) {
            return "";
        }

        return fragments.get(position).getTitle();
    }

    /**
     * A null list is ignored and the current fragments are kept. Otherwise the contents are copied
     * into this adapter's own list.
     */
    public void setFragments(List<VideoFeedFragment> fragments) {
        if (fragments == null) {
            return;
        }

        this.fragments.clear();
        this.fragments.addAll(fragments);
    }
}
