/*
 * Hosts the day, month and total ranking tabs of a fan club and shows one child fragment at a
 * time. The ids arrive in the arguments set by setIds and are read in onCreateView. onViewCreated
 * then builds a ViewPager with blank placeholder pages that drive the tab strip's titles and
 * selection. The real content lives in the child FragmentManager: selectTab finds or creates the
 * child for a tab by its tag, then hides the previous child and shows the target in a single
 * transaction. Subclasses swap the tags, titles and child fragments through getTag, getTabTitles
 * and createTabFragment.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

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

public class FansScoreFragment extends BaseFragment {

    public static FansScoreFragment newInstance(String authorId, String clubId) {
        FansScoreFragment fragment = new FansScoreFragment();
        fragment.setIds(authorId, clubId);
        return fragment;
    }

    /**
     * The ids are kept as arguments, which Android restores when it re-creates the fragment;
     * onCreateView reads them back with these same keys.
     */
    protected void setIds(String authorId, String clubId) {
        Bundle args = new Bundle();
        args.putString("fans_group_author_id", authorId);
        args.putString("fans_group_club_id", clubId);
        setArguments(args);
    }

    private String[] tabTags = {"FansScoreFragment_0", "FansScoreFragment_1", "FansScoreFragment_2"};

    /**
     * Position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    protected String getTag(int position) {
        return tabTags[position];
    }

    public static final int TAB_DAY = 0;
    public static final int TAB_MONTH = 1;
    public static final int TAB_TOTAL = 2;
    /**
     * Last selected tab; initViews reopens it whenever the view is rebuilt.
     */
    protected int selectedTab = TAB_DAY;

    private ViewPager viewPager;


    protected String authorId;
    protected String clubId;

    /**
     * Child shown by the last selectTab; it is null until the first selection, which hideCurrent
     * treats as the first call.
     */
    protected BaseFragment currentFragment;
    protected BaseFragment dayFragment;
    protected BaseFragment monthFragment;
    protected BaseFragment totalFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before initViews runs, so authorId and clubId are set by the
        // time any child fragment is created.
        Bundle arguments = getArguments();
        if (arguments != null) {
            authorId = arguments.getString("fans_group_author_id");
            clubId = arguments.getString("fans_group_club_id");
        }
        return inflater.inflate(R.layout.fansgroup_rank_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
        @Override
        public void a(int position) {
            // Only a different tab triggers a fragment switch, and selectedTab is recorded either
            // way.
            if (position != viewPager.getCurrentItem()) {
                selectTab(position);
            }
            selectedTab = position;
        }

    };

    protected List<String> getTabTitles() {
        return Arrays.asList(StringUtilsLite.getString(R.string.fans_day_socre), StringUtilsLite.getString(R.string.fans_month_socre),
                StringUtilsLite.getString(R.string.fans_total_score));
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fansgroup_rank_viewpager);
        // Placeholder pager that gives the strip the tab count and the three titles from
        // getTabTitles.
        RankPagerAdapter adapter = new RankPagerAdapter(getTabTitles());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedTab);
        viewPager.setOffscreenPageLimit(3);


        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) view.findViewById(R.id.fansgroup_rank_indicator);
        indicator.setTextColorStateList(R.drawable.fansranktab_textcolor);
        indicator.setDrawIndicator(true);
        indicator.setOnPagerTabClickListener(tabClickListener);
        indicator.setViewPager(viewPager);
        indicator.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        // Shows the child for selectedTab, which is the day tab on first creation.
        selectTab(selectedTab);

    }

    private void selectTab(int position) {
        if (viewPager != null && position != -1) {
            viewPager.setCurrentItem(position);
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String tabTag = getTag(position);

        // Each branch first looks up an existing child by tag, so a restored or earlier child is
        // reused. It then hides the outgoing child and either adds a new child or shows the one it
        // found.
        if (position == TAB_DAY) {
            dayFragment = (BaseFragment) fm.findFragmentByTag(tabTag);
            hideCurrent(ft, dayFragment);
            if (dayFragment == null) {
                // Tab positions map to rank types: day 0 to 2, month 1 to 4 and total 2 to 5.
                dayFragment = createTabFragment(2);
                ft.add(R.id.fansgroup_score_fragment_id, dayFragment, tabTag);
            } else {
                ft.show(dayFragment);
            }
            currentFragment = dayFragment;
        } else if (position == TAB_MONTH) {
            monthFragment = (BaseFragment) fm.findFragmentByTag(getTag(position));
            hideCurrent(ft, monthFragment);
            if (monthFragment == null) {
                monthFragment = createTabFragment(4);
                ft.add(R.id.fansgroup_score_fragment_id, monthFragment, tabTag);
            } else {
                ft.show(monthFragment);
            }
            currentFragment = monthFragment;
        } else if (position == TAB_TOTAL) {
            totalFragment = (BaseFragment) fm.findFragmentByTag(getTag(position));
            hideCurrent(ft, totalFragment);
            if (totalFragment == null) {
                totalFragment = createTabFragment(5);
                ft.add(R.id.fansgroup_score_fragment_id, totalFragment, tabTag);
            } else {
                ft.show(totalFragment);
            }
            currentFragment = totalFragment;
        }
        // commitAllowingStateLoss lets the switch commit even after state has been saved, where
        // commit would throw; the change can then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Receives the rank type, not the tab position.
     */
    protected BaseFragment createTabFragment(int rankType) {
        return FansScoreRankFragment.newInstance(authorId, clubId, rankType);
    }

    private void hideCurrent(FragmentTransaction ft, BaseFragment targetFragment) {
        // On the first call any restored tab child other than the target is hidden. Nothing is
        // hidden when re-selecting the current tab, so the shown fragment is never hidden and shown
        // in one transaction.
        if (currentFragment == null) {
            FragmentManager fm = getChildFragmentManager();
            // Uses getTag(i) over the tabTags count, so a subclass's own tags are the ones
            // checked.
            for (int i = 0; i < tabTags.length; i++) {
                Fragment restored = fm.findFragmentByTag(getTag(i));
                if (restored != null && restored != targetFragment) {
                    ft.hide(restored);
                }
            }
            return;
        }
        if (currentFragment == targetFragment) {
            return;
        }
        ft.hide(currentFragment);
    }


    /**
     * Its three pages are blank views, so it only gives the ViewPager a count and the tab strip
     * its titles; the visible content comes from the child fragments.
     */
    public class RankPagerAdapter extends PagerAdapter {
        private static final int PAGE_COUNT = 3;
        private List<String> titles;

        public RankPagerAdapter(List<String> titles) {
            this.titles = titles;
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0..2 get an empty title.
            if (!isValidPosition(position)) {
                return "";
            }
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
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
