/*
 * Feeds a fixed list of fragments and matching titles to a ViewPager through
 * FragmentStatePagerAdapter, one page per fragment.
 */
package com.bralefen.mytask;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.base.BaseFragment;

import java.util.List;

public class MyTaskPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;
    private List<String> titles;

    public MyTaskPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Read by the same position as the fragments, so titles needs at least as many entries as
        // getCount returns.
        return titles.get(position);
    }
}
