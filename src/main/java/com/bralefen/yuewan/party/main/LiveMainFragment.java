/*
 * Shows a pager of party categories loaded from the server, with one tab title per category.
 * initView wires the search button, tab clicks and the header height. loadingData then shows the
 * loading page and sends the category request. A successful reply passes the list to setTabs,
 * which builds or refreshes the pager adapter and the titles. updateTabs then enlarges the
 * selected title and records that position in the adapter. Visibility changes are forwarded to the
 * adapter's current page, and setTargetTab lets callers jump to a category by its id once
 * categories have loaded.
 */
package com.bralefen.yuewan.party.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.yuewan.chatpager.SearchPageAct;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.party.PartyTabLayout;
import com.bralefen.yuewan.party.bean.PartyCategoryBean;
import com.bralefen.yuewan.party.page.PartyPageFragment;
import com.bralefen.yuewan.party.page.PartyPagerViewpagerAdapter;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LiveMainFragment extends BaseFragmentNew {
    public static final String TAG = "LiveMainFragment";
    public static final String FRAGMENT_TAG = "live_main_fragment";
    private PartyTabLayout mMySlidingTabLayout;
    private ViewPagerFixed mViewPager;
    private PartyPagerViewpagerAdapter adapter;
    /**
     * searchIc is shown only after a non-empty category list arrives and hidden when the list is
     * empty; party_bg only has its height set here.
     */
    private View searchIc, party_bg;

    /**
     * The Bundle is empty, but setting it means getArguments() returns a non-null value in this
     * fragment.
     */
    public static LiveMainFragment newInstance() {
        Bundle args = new Bundle();
        LiveMainFragment fragment = new LiveMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hl;
    }

    @Override
    public void initView(View contentView) {
        party_bg = contentView.findViewById(R.id.Dz);
        mViewPager = (ViewPagerFixed) contentView.findViewById(R.id.DN);
        searchIc = contentView.findViewById(R.id.nl);
        searchIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPageAct.startToActivity(getContext(), SearchPageAct.class);
            }
        });
        mMySlidingTabLayout = (PartyTabLayout) contentView.findViewById(R.id.DO);
        // A tab click only moves the pager; the title styling follows from the pager's
        // onPageSelected callback registered in setTabs.
        mMySlidingTabLayout.setOnTabClickListener(new PartyTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int pos) {
                mViewPager.setCurrentItem(pos);
            }
        });

        mViewPager.enableSlide(true);
        mViewPager.setOffscreenPageLimit(3);
        int phoneWidth = DisplayUtils.getScreenWidth();
        ViewGroup.LayoutParams params =
                party_bg.getLayoutParams();
        // Integer division drops odd pixels, so a 1081-pixel-wide screen gives 540 plus
        // dpToPx(20); if that returns 60, the height is 600.
        params.height = phoneWidth / 2 + DensityUtil.dpToPx(20.0F);
        party_bg.setLayoutParams(params);
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadingData() {
        super.loadingData();
        // The loading page stays up until the request callback replaces it with the content page
        // or the error page.
        showLoadingPage();
        getPartyCategoryFirst();
    }

    @Override
    public Object loadingPagerHostView() {
        return mView.findViewById(R.id.xe);
    }

    /**
     * An empty or null list returns early, so the existing adapter and titles stay as they were.
     */
    private void setTabs(List<PartyCategoryBean> recommendList) {
        if (recommendList == null || recommendList.size() <= 0) {
            return;
        }
        // The adapter and its page listener are created only on the first non-empty list; later
        // lists replace the adapter's data, so the listener is never registered twice.
        if (adapter == null) {
            adapter = new PartyPagerViewpagerAdapter(getChildFragmentManager(), recommendList, 1);
            mViewPager.setAdapter(adapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mMySlidingTabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    mMySlidingTabLayout.onPageSelected(position);
                    updateTabs(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    mMySlidingTabLayout.onPageScrollStateChanged(state);
                }
            });
        } else {
            adapter.setDatas(recommendList);
            adapter.notifyDataSetChanged();
        }
        List<String> titles = new ArrayList<>();
        if (recommendList != null && recommendList.size() > 0) {
            int size = recommendList.size();
            for (int i = 0; i < size; i++) {
                titles.add(recommendList.get(i).name);
            }
        }

        mMySlidingTabLayout.setDatas(titles);
        // This highlights the title of the page the pager is showing and tells the adapter that
        // position.
        updateTabs(mViewPager.getCurrentItem());
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The page fragment held by the adapter as current is told it is shown or hidden along
        // with this fragment, so its own visibility handling follows the outer tab.
        if (adapter != null && adapter.getCurrent() != null) {
            adapter.getCurrent().onHiddenChanged(false);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (adapter != null && adapter.getCurrent() != null) {
            adapter.getCurrent().onHiddenChanged(true);
        }
    }

    /**
     * This does nothing until categories have loaded. It picks the first category whose id equals
     * tabID, and an id that matches none leaves the pager where it is.
     */
    public void setTargetTab(String tabID, String childID) {
        if (mViewPager == null || adapter == null || adapter.getDatas() == null || adapter.getDatas().size() == 0) {
            return;
        }
        int targetIndex = -1;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if (TextUtils.equals(adapter.getDatas().get(i).id, tabID)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex >= 0) {
            mViewPager.setCurrentItem(targetIndex);
            // The page fragment may not exist yet; in that case childID is dropped.
            PartyPageFragment pageFragment = adapter.getTargetFragment(targetIndex);
            if (pageFragment != null) {
                pageFragment.setTargetTab(childID);
            }
        }
    }

    /**
     * For example, with three tabs and position 1, tab 1 gets 18 sp text and tabs 0 and 2 get 14
     * sp.
     */
    private void updateTabs(int position) {
        for (int i = 0; i < mMySlidingTabLayout.getTabCount(); i++) {
            TextView itemTitle = (TextView) mMySlidingTabLayout.getTagView(i).findViewById(R.id.Ve);
            if (i == position) {
                itemTitle.setTextSize(18f);
            } else {
                itemTitle.setTextSize(14f);
            }
        }
        // adapter is non-null here because updateTabs is reached only from setTabs and from the
        // listener that setTabs registers after creating it.
        adapter.setCurrentPosition(position);
    }

    private void getPartyCategoryFirst() {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Replies that arrive after the activity is gone or finishing are ignored, so no
                // views are touched.
                if (isFinishing()) {
                    return;
                }
                // A nonzero errno or empty data shows the error page unless tabs are already
                // shown.
                if (baseBean.errno == 0 && !TextUtils.isEmpty(baseBean.data)) {
                    List<PartyCategoryBean> list = JSONUtils.jsonToList(PartyCategoryBean[].class,
                            baseBean.data);
                    // A reply that does not parse becomes an empty list, which takes the error
                    // branch below.
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    if (list.size() > 0) {
                        setTabs(list);
                        ViewUtils.showView(mViewPager);
                        ViewUtils.showView(searchIc);
                        showContentPage();
                    } else {
                        showErrorPage();
                        ViewUtils.hideView(mViewPager);
                        ViewUtils.hideView(searchIc);
                    }
                } else if (mViewPager.getVisibility() != View.VISIBLE) {
                    showErrorPage();
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                // The server's message is shown only when it is non-empty, and the error page
                // appears only if no tabs are showing yet.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), message);
                }
                if (mViewPager.getVisibility() != View.VISIBLE) {
                    showErrorPage();
                }
            }
        };
        HttpNetHelper.radioTabCate(AppLaunchInfoManage.instance.getFmAbArgs(), listener);
    }

    /**
     * A detached fragment has no activity, and that case counts as finishing.
     */
    private boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

}
