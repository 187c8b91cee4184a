/*
 * Drives swipeable fragment tabs under a subclass-supplied header inside a scrollable layout, all
 * wrapped in a pull-to-refresh view. onCreate must run first: it finds the views, inserts the
 * header above the content and hooks scroll changes. refreshFragment then installs a fresh
 * adapter, page listener and tab clicks for a given fragment list. It keeps the tab bar, the
 * selected page and the layout's current scrollable container in step, while subclasses react
 * through onPageSelect and onRefreshEvent.
 */
package com.bralefen.yuewan.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bralefen.R;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.yuewan.party.PartyTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollTabHolder extends ItemViewHolder<String> {

    public ViewPagerFixed viewPager;
    public ViewGroup mScrollTabLayout;
    public PartyTabLayout tabLayout;
    public ScrollableLayout myScrollView;
    private AbsRefreshHeader mRecyclerViewHeader;
    public long mUserId;
    /**
     * The adapter reads this list live; refreshFragment refills it in place rather than replacing
     * it.
     */
    protected List<Fragment> fragments = new ArrayList<>();
    private boolean hasScrolledHeader;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Last selected page index, kept by updateTabs and used to restore the selection when the
     * fragment list is rebuilt.
     */
    private int mCurrentPostion;
    protected int mStartPosition;
    protected SmartRefreshLayout refreshView;
    private View header;

    public void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
    }

    public void initViewPagerFragment(FragmentManager fragmentManager) {
        if (fragments == null) {
            return;
        }
        ViewUtils.showView(mScrollTabLayout);
        ViewUtils.showView(viewPager);
    }

    /**
     * Every fragment must implement ScrollableHelper.ScrollableContainer, and mStartPosition must
     * be below temp's size, or the casts and lookups here throw.
     */
    public void refreshFragment(final List<String> titles, List<Fragment> temp, FragmentManager fragmentManager) {
        ViewUtils.showView(mScrollTabLayout);
        ViewUtils.showView(viewPager);
        tabLayout.setDatas(titles);
        fragments.clear();
        fragments.addAll(temp);

        fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public long getItemId(int i) {
                // Ids come from each fragment's identity, not its position, so after a rebuild the
                // pager treats a new fragment at a reused index as a different item instead of
                // reusing the old one.
                return System.identityHashCode(fragments.get(i));
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        tabLayout.setDatas(titles);
        myScrollView.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(mStartPosition));
        // Dropping the previous listener keeps repeated rebuilds from stacking page callbacks.
        if (mPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                myScrollView.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
                onPageSelect(position);
                tabLayout.onPageSelected(position);
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabLayout.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // Keeps every page alive: with 4 fragments the limit is 3, so no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // The listener is already attached, so a start page other than 0 fires onPageSelected, and
        // its updateTabs call records that page in mCurrentPostion before the restore step below.
        viewPager.setCurrentItem(mStartPosition);

        refreshView.a(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRecyclerViewHeader.action_normal_to_refresh();
                onRefreshEvent();
            }
        });

        tabLayout.setOnTabClickListener(new PartyTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });


        fragmentPagerAdapter.notifyDataSetChanged();

        // 上次选中的页仍存在则恢复选中，否则回到第一页
        if (mCurrentPostion < temp.size()) {
            viewPager.setCurrentItem(mCurrentPostion);
            updateTabs(mCurrentPostion);
        } else {
            viewPager.setCurrentItem(0);
            updateTabs(0);
        }

    }

    /**
     * Sets the selected tab's label to 20 sp and every other one to 16 sp; each tab view must
     * contain an R.id.Ve TextView.
     */
    private void updateTabs(int index) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView textView = tabLayout.getTagView(i).findViewById(R.id.Ve);
            if (i == index) {
                textView.setTextSize(20);
            } else {
                textView.setTextSize(16);
            }

        }

        mCurrentPostion = index;
    }

    /**
     * From onCreate's listener, dy is the layout's absolute scroll position, so only a position of
     * 0 or less passes true to refreshView.f.
     */
    protected void onScrollEvent(int dy, boolean isScrollToTop) {
        if (dy > 0) {
            refreshView.f(false);
        } else {
            refreshView.f(true);
        }
    }


    public abstract void onRefreshEvent();

    public abstract void onPageSelect(int position);

    @Override
    public void onCreate(int i) {
        mScrollTabLayout = (ViewGroup) this.getView().findViewById(R.id.LT);
        viewPager = (ViewPagerFixed) this.getView().findViewById(R.id.XD);
        tabLayout = (PartyTabLayout) this.getView().findViewById(R.id.QD);
        myScrollView = (ScrollableLayout) this.getView().findViewById(R.id.Qw);
        refreshView = this.getView().findViewById(R.id.LS);
        mRecyclerViewHeader = (AbsRefreshHeader) this.findViewById(R.id.Qv);
        myScrollView.setScrollViewListener(new ScrollableLayout.ScrollViewListener() {
            @Override
            public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
                // True once the layout's scroll position has reached getMaxY().
                hasScrolledHeader = newY >= myScrollView.getMaxY();
                onScrollEvent(newY, hasScrolledHeader);
            }
        });

        refreshView.o(false);
        refreshView.j(false);
        refreshView.c(0);
        header = getTopHeaderView(myScrollView);
        // Index 0 puts the subclass header before the existing children of the scrollable layout.
        myScrollView.addView(header, 0);
    }


    protected abstract List<Fragment> getFragments();

    @Override
    public int getLayoutId() {
        return 0;
    }

    protected abstract String[] getTabTitles();

    protected abstract View getTopHeaderView(ViewGroup parent);

    @Override
    public void onSetValues(String s, PositionInfo positionInfo) {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Counterpart to the refresh listener set in refreshFragment: the header moves from its
     * refreshing action to its success action.
     */
    public void refreshComplete() {
        refreshView.g();
        mRecyclerViewHeader.action_refresh_to_success();
    }

    public boolean hasScrolledHeader() {
        return hasScrolledHeader;
    }

    public void setDispatchTouchEvent(boolean value) {
        myScrollView.setDispatchTouchEvent(value);
    }
}
