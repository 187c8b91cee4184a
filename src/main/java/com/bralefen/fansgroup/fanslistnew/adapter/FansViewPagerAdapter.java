/*
 * Supplies the two top-level pages of the fan ranking screen, each built with the author and club
 * ids from setParams: the score ranking at position 0 and the jinzhu ranking at position 1.
 */
package com.bralefen.fansgroup.fanslistnew.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.fragment.FansJinzhuFragment;
import com.bralefen.fansgroup.fanslistnew.fragment.FansScoreFragment;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_COUNT = 2;

    private String authorId;
    private String clubId;

    private List<String> titles = Arrays.asList(StringUtilsLite.getString(R.string.fans_rank), StringUtilsLite.getString(R.string.fans_jinzhu_rank));


    public FansViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must run before pages are created, because getItem reads these fields when it builds each
     * fragment.
     */
    public void setParams(String authorId, String clubId) {
        this.authorId = authorId;
        this.clubId = clubId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return FansScoreFragment.newInstance(authorId, clubId);
        } else if (position == 1) {
            return FansJinzhuFragment.newJinzhuInstance(authorId, clubId);
        }
        // Any position other than 0 or 1 falls back to a score page.
        return FansScoreFragment.newInstance(authorId, clubId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0..1 get an empty title instead of an index error.
        if (!isValidPosition(position)) {
            return "";
        }
        return titles.get(position);
    }

    private static boolean isValidPosition(int position) {
        return position >= 0 && position < PAGE_COUNT;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
