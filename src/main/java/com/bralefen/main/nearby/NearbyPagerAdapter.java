package com.bralefen.main.nearby;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bralefen.main.exploretag.nearby.ExploreNearbyPersonFragment;
import com.bralefen.main.nearby.dynamic.NearByDynamicFragment;
import com.bralefen.nearby.live.NearbyLiveFragment;

/**
 * The pages of the nearby tab: live rooms, posts and people nearby.
 */
public class NearbyPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"直播", "动态", "附近的人"};

    public NearbyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return NearbyLiveFragment.newInstance();
            case 1:
                return NearByDynamicFragment.newInstance();
            default:
                return ExploreNearbyPersonFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
