/*
 * Sticker panel with a row of category tabs above a ViewPager that holds one sticker grid per
 * category, both fed from the same parsed StickerData. Data comes first from the FaceuListManager
 * cache during initViews, and again whenever onLoadSucceeded delivers a fresh list that parses
 * into a non-null result. Tab taps move the pager through onCategoryClick, and page swipes move
 * the tab highlight through the page listener. currentPage tracks whichever of the two moved last.
 */
package com.bralefen.live.pannel;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.pannel.adapter.StickerCategoryAdapter;
import com.bralefen.live.pannel.adapter.StickerGridAdapter;
import com.bralefen.live.pannel.adapter.StickerPagerAdapter;
import com.bralefen.live.pannel.bean.StickerData;
import com.bralefen.utils.DisplayUtils;

/**
 * 直播贴纸面板
 */

public class LiveStickerPannel extends BasePannel implements
        FaceuListManager.LoadFaceuListener, CategoryClickListener {

    /**当前选择的分类索引*/
    private int currentPage = 0;
    /**贴纸网格要展示的数据*/
    private StickerData stickerData;

    /**分类标签*/
    private RecyclerView categoryRecycler;
    /**分类标签适配器*/
    private StickerCategoryAdapter categoryAdapter;
    /**支持拖动界面的控件*/
    private ViewPager viewPager;
    /**用于填充拖动界面的数据适配器*/
    private StickerPagerAdapter pagerAdapter;


    /**
     * super runs initViews, which creates pagerAdapter, so it is normally set here. Fields
     * assigned in initViews keep their values only because they have no initializer, since an
     * explicit initializer would run after super and overwrite them. The listener is stored on the
     * pager adapter and handed to each grid adapter that instantiateItem creates afterwards.
     */
    public LiveStickerPannel(Activity activity, boolean isRightSlider, StickerGridAdapter.StickerListener listener) {
        super(activity, isRightSlider);
        if (pagerAdapter != null) {
            pagerAdapter.setListener(listener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_sticker_pannel;
    }

    @Override
    protected void initViews() {
        // Width given to the tab adapter to divide among tabs: the fixed 246dp panel width when
        // sliding from the right, else the full screen width.
        int width;
        if (rightSlide) {
            View topView = findViewById(R.id.slider_top_bar);
            if (topView != null) {
                topView.setVisibility(View.VISIBLE);
            }
            width = DisplayUtils.dip2px(PANNEL_WIDTH_DP);
        } else {
            width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        // The cache is parsed first so that both adapters receive any cached data when they are
        // created.
        loadStickerCache();
        setupCategoryRecycler(width);
        setupViewPager();
    }

    /**加载表情缓存*/
    private void loadStickerCache() {
        String content = FaceuListManager.getFaceuList();
        if (!TextUtils.isEmpty(content)) {
            parseStickerData(content);
        }
    }

    /**解析表情数据*/
    private void parseStickerData(String data) {
        try {
            // Any parse exception is swallowed and stickerData keeps its previous value;
            // calcItemIndex runs before the parsed object is published.
            StickerData tem = JSONUtils.fromJson(StickerData.class, data);
            if (tem != null) {
                tem.calcItemIndex();
                stickerData = tem;
            }
        } catch (Exception e) {
        }
    }

    /**初始化分类标签列表*/
    private void setupCategoryRecycler(int pannelWidth) {
        categoryRecycler = (RecyclerView) findViewById(R.id.sticker_pannel_category_layout);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(manager);
        categoryAdapter = new StickerCategoryAdapter(pannelWidth);
        if (stickerData != null) {
            categoryAdapter.setCategories(stickerData.getCategoryList());
        }
        categoryAdapter.setOnCategoryClickListener(this);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setSelectedIndex(currentPage);
    }

    /**初始化可拖动表情面板*/
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.sticker_viewpager);
        pagerAdapter = new StickerPagerAdapter(rightSlide);
        if (stickerData != null) {
            pagerAdapter.setCategories(stickerData.sticker);
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab highlight in step with swipes; setSelectedIndex rebinds every tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (categoryAdapter != null) {
                    categoryAdapter.setSelectedIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取到表情数据
     */
    @Override
    public void onLoadSucceeded(String data) {
        // If parsing fails while older data exists, the older data is set again; tab widths are
        // recomputed inside setCategories.
        parseStickerData(data);
        if (stickerData != null) {
            categoryAdapter.setCategories(stickerData.getCategoryList());
            categoryAdapter.notifyDataSetChanged();
            pagerAdapter.setCategories(stickerData.sticker);
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 点击了某个分类
     */
    @Override
    public void onCategoryClick(int position) {
        // Reached from StickerCategoryAdapter after it has already updated its own highlight.
        // setCurrentItem then fires onPageSelected, which sets the same index again when the page
        // actually changes.
        currentPage = position;
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onLoadFailed() {
    }
}
