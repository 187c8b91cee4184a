/*
 * Reuses the three-tab rank container with its own tab titles, fragment tags and rank pages. The
 * base class's showTab and hideOthers pick these up through the overridden getTag, getTabTitles
 * and createFragment.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansGroupJinkuFragment extends FansGroupScoreFragment {
    /**
     * Separate tags keep these pages apart from other containers' pages in the child fragment
     * manager; they are indexed by tab position 0 to 2.
     */
    private String[] tabTags3 = {
            "FansGroupJinkuFragment_0",
            "FansGroupJinkuFragment_1",
            "FansGroupJinkuFragment_2",
    };

    public static FansGroupJinkuFragment newJinkuInstance(String authorId, String clubId) {
        FansGroupJinkuFragment fansGroupFragment = new FansGroupJinkuFragment();
        fansGroupFragment.setArgs(authorId, clubId);
        return fansGroupFragment;
    }

    @Override
    protected String getTag(int index) {
        return tabTags3[index];
    }

    @Override
    protected List<String> getTabTitles() {
        return Arrays.asList(StringUtilsLite.getString(R.string.fans_day_jinku),
                StringUtilsLite.getString(R.string.fans_month_jinku),
                StringUtilsLite.getString(R.string.fans_total_jinku));
    }

    @Override
    protected BaseFragment createFragment(int index) {
        // The argument is the period code 2, 4 or 5 chosen in showTab, and it is passed on as the
        // rank period.
        return FansGroupJinkuRankFragment.newJinkuRankInstance(authorId, clubId, index);
    }
}
