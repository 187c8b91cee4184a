/*
 * Hosts a swipeable set of nearby pages with a tab strip and a filter button. Attaching registers
 * two listener factories on the shared InjectHelper singleton. View setup builds the pager and
 * records a "nearby_tab_show" event with the page title, once for the first page and again on each
 * page selection. It also picks the starting tab from the user id. Tab changes refresh the shown
 * page when the network is connected, and filter clicks go to the shown page if it accepts them.
 */
package com.bralefen.main.nearby;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavel.lib.tabindiactorlib.widget.ExtViewPager;
import com.astuetz.PagerSlidingTabStripEx;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;
import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.live.InjectHelper;
import com.bralefen.nearby.live.NearbyLiveFragment;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.qihoo.utils.NetworkUtils;

public class NearbyContainerFragment extends BaseFragment implements View.OnClickListener {
    public static boolean sNeedRefresh = false;

    private ExtViewPager pager;
    private NearbyPagerAdapter pagerAdapter;
    private int pageIndex;
    private View filterView;

    public static NearbyContainerFragment newInstance() {
        Bundle bundle = new Bundle();
        NearbyContainerFragment fragment = new NearbyContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on each attach, before any view or child page exists, so the live pages created
        // later find these factories in place.
        InjectHelper.INSTANCE.setFragmentListenerFactory(new NearbyLiveFragmentListenerFactoryImpl());
        InjectHelper.INSTANCE.setPageListenerFactory(new AllVoiceLivePageListenerFactoryImpl());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        PagerSlidingTabStripEx pagerTabStrip = (PagerSlidingTabStripEx) view.findViewById(R.id.pager_sliding_tab);
        pager = (ExtViewPager) view.findViewById(R.id.nearby_pager);
        pagerAdapter = new NearbyPagerAdapter(getChildFragmentManager());
        // Guards getPageTitle(0), which needs at least one page.
        if (pagerAdapter.getCount() > 0) {
            CharSequence charSequence = pagerAdapter.getPageTitle(0);
            EventAgentWrapper.onEvent(getActivity(), "nearby_tab_show", "rank_name", charSequence.toString());
        }
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so nearby tabs keep their
        // state while swiping.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CharSequence title = pagerAdapter.getPageTitle(position);
                EventAgentWrapper.onEvent(getActivity(), "nearby_tab_show", "rank_name", title.toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        int defaultTabIndex = getDefaultTabIndex();
        // Only select a tab when pages exist. The index from getDefaultTabIndex can be 1 even if
        // the adapter has fewer pages.
        if (pagerAdapter.getCount() > 0) {
            pager.setCurrentItem(defaultTabIndex);
        }
        pagerTabStrip.setViewPager(pager);
        pagerTabStrip.setTextColorStateList(R.drawable.tab_text_color_black);
        pagerTabStrip.setOnPageChangeListener(pageChangeListener);
        filterView = view.findViewById(R.id.filter_rl);
        filterView.setOnClickListener(this);
    }

    // Users whose id ends in 0, 1 or 2 start on the second tab
    private int getDefaultTabIndex() {
        // For example, id "1032" ends in "2" and gives 1, id "1035" gives 0, and a null or empty
        // id gives 0.
        String uidEnd = UserUtils.getUserId();
        if (!TextUtils.isEmpty(uidEnd) && (uidEnd.endsWith("0") || uidEnd.endsWith("1") || uidEnd.endsWith("2"))) {
            return 1;
        }
        return 0;
    }

    /**
     * @param force true表示强制更新,这时忽略所有假设
     */
    public void refreshCurrentPage(boolean force) {
        if (pagerAdapter != null && pager != null) {
            // Asks the adapter for the fragment at the current position, which is then dispatched
            // on by type.
            Fragment f = (Fragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
            if (f instanceof TabFragListener) {
                TabFragListener tabFragListener = (TabFragListener) f;
                // Without force, only a page reporting tab position 0 is refreshed. Other
                // positions are skipped.
                if (force || tabFragListener.getTabPosition() == 0) {
                    tabFragListener.onTabRefresh();
                }
            } else if (f instanceof NearbyLiveFragment) {
                NearbyLiveFragment nearbyLiveFragment = (NearbyLiveFragment) f;
                nearbyLiveFragment.scrollToTopAndRefresh();
            }
        }
    }

    /**
     * Built at construction, so it exists before onViewCreated hands it to the tab strip.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Skips the refresh while offline, and uses the non-forced rule of refreshCurrentPage.
            if (NetworkUtils.isNetworkConnected(getContext())) {
                refreshCurrentPage(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_rl) {
            EventAgentWrapper.onEvent(getActivity(), "nearby_select_click");
            if (pagerAdapter != null && pager != null) {
                // Resolves the shown page the same way as refreshCurrentPage. Pages that do not
                // implement FilterListener ignore the click.
                Fragment f = (Fragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                if (f instanceof FilterListener) {
                    FilterListener filterListener = (FilterListener) f;
                    filterListener.onFilterChanged();
                }
            }
        }
    }

}
