/*
 * Two-tab discovery screen. A ViewPager holds FindFragment at index 0 and DynamicNewFragment at
 * index 1, and two text tabs are styled by updateTabs. curPos tracks the selected page and,
 * together with UserUtils.isShowAddMoment, decides whether the publish button shows; that button
 * calls publishDynamic on the moments fragment. Becoming visible or hidden is reported as "start"
 * or "end" analytics events that carry the uid and a time in seconds.
 */
package com.bralefen.yuewan.mainFind;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.pelmevio.newdynamic.DynamicNewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainFindFragment extends BaseFragmentNew {
    public static final String FRAGMENT_TAG = "MainFindFragment";
    private ViewPager mViewPager;
    private List<String> titleList;
    private TextView findTabView, dyTabView;
    private List<Fragment> fragmentList;
    private MainFindViewPagerAdapter mViewPagerAdapter;
    /**
     * Selected page index, starting at 0 and changed only in onPageSelected; tab clicks reach it
     * through the pager callback that setCurrentItem triggers.
     */
    private int curPos;
    private View ivRelease;

    /**
     * The publish button shows only when moments may be added and the moments page (index 1) is
     * selected.
     */
    private boolean isShowPublish() {
        return UserUtils.isShowAddMoment() && curPos == 1;
    }

    public void setCateTab(String firstTab, String secondTab, int index) {
    }

    public static MainFindFragment newInstance(Bundle args) {
        MainFindFragment fragment = new MainFindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ew;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void initView(View view) {
        findTabView =  view.findViewById(R.id.nm);
        findTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTabs is also called directly, so the tab styling updates even when
                // selecting the current page fires no page callback.
                mViewPager.setCurrentItem(0);
                updateTabs(0);
            }
        });
        dyTabView =  view.findViewById(R.id.lE);
        dyTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                updateTabs(1);
            }
        });

        mViewPager =  view.findViewById(R.id.rk);
        ivRelease = view.findViewById(R.id.tI);
        // Evaluated before the pages exist; with curPos at 0 on first creation, the button starts
        // hidden.
        ivRelease.setVisibility(isShowPublish() ? View.VISIBLE : View.GONE);
        titleList = new ArrayList<>();
        titleList.add("发现");
        titleList.add("动态");
        // Kept in a field so the publish button can reach it; each initView call creates a new
        // instance.
        dynamicNewFragment = new DynamicNewFragment();
        fragmentList = new ArrayList<>();
        fragmentList.add(new FindFragment());
        fragmentList.add(dynamicNewFragment);

        // The child fragment manager makes both pages children of this fragment.
        mViewPagerAdapter = new MainFindViewPagerAdapter(getChildFragmentManager(), titleList, fragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        updateTabs(curPos);

        initListener();
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // curPos must be updated before isShowPublish reads it; otherwise the button would
                // reflect the previous page.
                curPos = position;
                ivRelease.setVisibility(isShowPublish() ? View.VISIBLE : View.GONE);
                updateTabs(position);
                // Each page sends its own analytics event; any other position sends nothing.
                switch (position) {
                    case 0:
                        EventAgentWrapper.onEvent(getContext(),"huazhinew_find_find");
                        break;
                    case 1:
                        EventAgentWrapper.onEvent(getContext(),"huazhinew_find_moment");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //加号发布监听
        ivRelease.setOnClickListener(view -> {
            // The null check keeps a click that arrives before initView from failing.
            if (dynamicNewFragment != null) {
                dynamicNewFragment.publishDynamic();
            }
        });
    }

    /**
     * The parameter hides the field of the same name; 0 bolds the first tab at 24 sp, and any
     * other value bolds the second.
     */
    private void updateTabs(int curPos) {
        if (curPos == 0) {
            findTabView.setTextSize(24);
            findTabView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            dyTabView.setTextSize(16);
            dyTabView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        } else {
            findTabView.setTextSize(16);
            findTabView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            dyTabView.setTextSize(24);
            dyTabView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
    }


    private DynamicNewFragment dynamicNewFragment;

    @Override
    public void initData() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing sends "start" and hiding sends "end"; onResume and onPause send the same event
        // with the same keys, so both kinds of transition are reported.
        if (!hidden) {
            HashMap<String, String> mapParam = new HashMap<>();
            mapParam.put("uid", UserUtils.getUid());
            // Milliseconds are divided by 1000 into whole seconds, for example 12345678 ms gives
            // "12345".
            mapParam.put("start", String.valueOf(System.currentTimeMillis() / 1000));
            EventAgentWrapper.onEvent(getContext(), "huazhinew_discovery", mapParam);
        } else {
            HashMap<String, String> mapParam = new HashMap<>();
            mapParam.put("uid", UserUtils.getUid());
            mapParam.put("end", String.valueOf(System.currentTimeMillis() / 1000));
            EventAgentWrapper.onEvent(getContext(), "huazhinew_discovery", mapParam);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("uid", UserUtils.getUid());
        mapParam.put("start", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(getContext(), "huazhinew_discovery", mapParam);
    }

    @Override
    public void onPause() {
        super.onPause();
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("uid", UserUtils.getUid());
        mapParam.put("end", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(getContext(), "huazhinew_discovery", mapParam);
    }


}
