/*
 * Jinzhu variant of the score tab host. It keeps the same day, month and total tab switching but
 * uses its own child tags, jinzhu tab titles and jinzhu rank child fragments.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

/**
 * 金主排行
 */
public class FansJinzhuFragment extends FansScoreFragment {

    public static FansJinzhuFragment newJinzhuInstance(String authorId, String clubId) {
        FansJinzhuFragment fragment = new FansJinzhuFragment();
        fragment.setIds(authorId, clubId);
        return fragment;
    }

    private String[] jinzhuTabTags = {"FansJinzhuFragment_0", "FansJinzhuFragment_1", "FansJinzhuFragment_2"};

    @Override
    protected String getTag(int position) {
        return jinzhuTabTags[position];
    }

    @Override
    protected List<String> getTabTitles() {
        return Arrays.asList(StringUtilsLite.getString(R.string.fans_day_jinku), StringUtilsLite.getString(R.string.fans_month_jinku), StringUtilsLite.getString(R.string.fans_total_jinku));
    }

    /**
     * Despite its name, the argument is the rank type 2, 4 or 5 passed by selectTab, and it is
     * forwarded as rankType.
     */
    @Override
    protected BaseFragment createTabFragment(int position) {
        return FansJinzhuRankFragment.newJinzhuRankInstance(authorId, clubId, position);
    }
}
