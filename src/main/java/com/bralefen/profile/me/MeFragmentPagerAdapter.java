/*
 * Supplies a fixed three-page pager from a fragment list built by the caller, with tab titles read
 * from string resources when the adapter is created. getItem indexes straight into that list,
 * while getPageTitle checks the index and returns an empty title outside 0 to 2;
 * setProductionCount replaces only the first title in place.
 */
package com.bralefen.profile.me;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public static final int TAB_PRODUCTION = 0;
    public static final int TAB_DYNAMIC = 1;
    public static final int TAB_MINE = 2;
    private static final int PAGE_COUNT = 3;
    /**
     * Arrays.asList gives a fixed-size list: set works, so setProductionCount can replace an
     * entry, but add or remove would throw.
     */
    private List<String> titles = Arrays.asList(StringUtils.getString(R.string.profile_production),
            StringUtils.getString(R.string.profile_dynamic),
            StringUtils.getString(R.string.mine));
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public MeFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Expects the list passed in to hold at least PAGE_COUNT fragments, in TAB_ order.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!isValidPosition(position)) {
            return "";
        }
        return titles.get(position);
    }

    /**
     * 设置作品数目
     *
     * @param count 作品数目
     */
    public void setProductionCount(int count) {
        if (count >= 0) {
            // Negative counts are ignored and zero gives an empty count text, so 0 gives "" and 12
            // gives "12" inside the formatted resource.
            String countText = count == 0 ? "" : String.valueOf(count);
            titles.set(TAB_PRODUCTION, StringUtils.getString(R.string.profile_production_with_count,
                    countText));
        }
    }

    private static boolean isValidPosition(int position) {
        return position >= 0 && position < PAGE_COUNT;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
