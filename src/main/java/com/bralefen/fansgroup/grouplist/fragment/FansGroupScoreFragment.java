/*
 * Hosts a day, a month and a total rank page under a tab strip. The ViewPager holds only empty
 * placeholder pages and gives the tab strip its titles and positions. The visible rank page is a
 * child fragment that showTab adds, shows or hides in a separate container. Child pages are looked
 * up again by tag, so pages restored by the system are reused rather than added a second time.
 * Subclasses change the titles, tags and page type through getTag, getTabTitles and
 * createFragment.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansGroupScoreFragment extends BaseFragment {
    protected String authorId;
    protected String clubId;
    protected BaseFragment dayFragment;   // 本日贡献榜
    protected BaseFragment monthFragment; // 本月贡献榜
    protected BaseFragment totalFragment; // 总贡献榜
    protected BaseFragment currentFragment;
    /**
     * The tab shown first, which is the month tab by default; every tab click updates it.
     */
    protected int currentTab = 1;

    /**
     * Tab positions; showTab maps them to the rank periods 2, 4 and 5.
     */
    public static final int TAB_DAY = 0;
    public static final int TAB_MONTH = 1;
    public static final int TAB_TOTAL = 2;

    private ViewPager viewPager;

    /**
     * Read only through getTag, which subclasses override, so these tags apply to this class
     * alone.
     */
    private String[] tabTags = {
            "FansGroupScoreFragment_0",
            "FansGroupScoreFragment_1",
            "FansGroupScoreFragment_2",
    };

    public static FansGroupScoreFragment newInstance(String authorId, String clubId) {
        FansGroupScoreFragment fansGroupFragment = new FansGroupScoreFragment();
        fansGroupFragment.setArgs(authorId, clubId);
        return fansGroupFragment;
    }

    /**
     * Nothing is stored in fields here; onCreateView reads both values back from the arguments.
     */
    protected void setArgs(String authorId, String clubId) {
        Bundle b = new Bundle();
        b.putString("fans_group_author_id", authorId);
        b.putString("fans_group_club_id", clubId);
        setArguments(b);
    }

    protected String getTag(int index) {
        return tabTags[index];
    }

    protected List<String> getTabTitles() {
        return Arrays.asList(StringUtilsLite.getString(R.string.fans_day_socre),
                StringUtilsLite.getString(R.string.fans_month_socre),
                StringUtilsLite.getString(R.string.fans_total_score));
    }

    /**
     * Receives the period code from showTab, not the tab position.
     */
    protected BaseFragment createFragment(int index) {
        return FansGroupScoreRankFragment.newInstance(authorId, clubId, index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are filled here, before initViewPager runs in onViewCreated and creates the
        // child pages that need them.
        Bundle b = getArguments();
        if (b != null) {
            authorId = b.getString("fans_group_author_id");
            clubId = b.getString("fans_group_club_id");
        }
        return inflater.inflate(R.layout.fansgroup_rank_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager(view);

    }

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fansgroup_rank_viewpager);

        RankPagerAdapter adapter = new RankPagerAdapter(getTabTitles());
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(currentTab);
        // A limit of 3 covers every other page of the three, so the pager keeps all of them.
        viewPager.setOffscreenPageLimit(3);

        PagerSlidingTabStrip tab = (PagerSlidingTabStrip) view.findViewById(R.id.fansgroup_rank_indicator);
        tab.setTextColorStateList(R.drawable.fansranktab_textcolor);
        tab.setDrawIndicator(true);
        tab.setOnPagerTabClickListener(tabClickListener);
        tab.setViewPager(viewPager);
        tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        // Called directly because setting the pager item adds no child fragment; the pager pages
        // are only placeholders.
        showTab(currentTab);
    }

    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {

        @Override
        public void a(int position) {
            // Clicking the tab that is already shown builds no transaction; currentTab is updated
            // in both cases.
            if (position != viewPager.getCurrentItem()) {
                showTab(position);
            }

            currentTab = position;
        }
    };

    private void showTab(int position) {
        if (viewPager != null && position != -1) {
            viewPager.setCurrentItem(position);
        }

        final FragmentManager manager = getChildFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // Resolved through the overridable getTag, so a subclass finds and adds pages under its
        // own tags.
        final String tag = getTag(position);

        // 子榜单的周期类型: 2 日榜, 4 月榜, 5 总榜
        if (position == TAB_DAY) {
            // Reuses a page already held under this tab's tag, such as one the system restored,
            // and creates a new one only when none is found.
            dayFragment = (BaseFragment) manager.findFragmentByTag(tag);
            // The other pages are hidden in the same transaction that adds or shows this one, so
            // only this page is visible once the transaction commits.
            hideOthers(transaction, dayFragment);
            if (dayFragment == null) {
                dayFragment = createFragment(2);
                transaction.add(R.id.fansgroup_score_fragment_id, dayFragment, tag);
            } else {
                transaction.show(dayFragment);
            }

            // currentFragment ends as the page for the tab just chosen.
            currentFragment = dayFragment;
        } else if (position == TAB_MONTH) {
            monthFragment = (BaseFragment) manager.findFragmentByTag(getTag(position));
            hideOthers(transaction, monthFragment);
            if (monthFragment == null) {
                monthFragment = createFragment(4);
                transaction.add(R.id.fansgroup_score_fragment_id, monthFragment, tag);
            } else {
                transaction.show(monthFragment);
            }

            currentFragment = monthFragment;
        } else if (position == TAB_TOTAL) {
            totalFragment = (BaseFragment) manager.findFragmentByTag(getTag(position));
            hideOthers(transaction, totalFragment);
            if (totalFragment == null) {
                totalFragment = createFragment(5);
                transaction.add(R.id.fansgroup_score_fragment_id, totalFragment, tag);
            } else {
                transaction.show(totalFragment);
            }

            currentFragment = totalFragment;
        }

        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // though such a change may be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideOthers(FragmentTransaction transaction, BaseFragment fragment) {
        // Hides every other tab page held by the child manager, including ones restored by the system.
        final FragmentManager manager = getChildFragmentManager();
        // Loops over the three tag slots but resolves each one through getTag, so a subclass's own
        // tags are hidden.
        for (int i = 0; i < tabTags.length; i++) {
            Fragment other = manager.findFragmentByTag(getTag(i));
            if (other != null && other != fragment) {
                transaction.hide(other);
            }
        }
    }

    public class RankPagerAdapter extends PagerAdapter {

        /**
         * Fixed at three to match the three tags and titles; getPageTitle returns an empty string
         * for any position outside 0 to 2.
         */
        private static final int PAGE_COUNT = 3;
        private List<String> titles;

        public RankPagerAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (!isValidPosition(position)) {
                return "";
            }
            return titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Placeholder page: a new empty View that is not added to the container, since the
            // rank content lives in child fragments.
            return new View(container.getContext());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return false;
        }

        private boolean isValidPosition(int position) {
            return position >= 0 && position < PAGE_COUNT;
        }
    }
}
