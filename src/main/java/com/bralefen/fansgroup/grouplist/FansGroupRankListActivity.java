/*
 * Hosts a three-tab pager of fan group rankings under a banner strip. Author and club ids are read
 * from the launching intent before the views are built, then handed to the pager adapter for each
 * tab's fragment. Tab clicks move the pager. Banner cards are requested once at creation and shown
 * only if any arrive while the activity is not finishing.
 */
package com.bralefen.fansgroup.grouplist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.adapter.FansGroupViewPagerAdapter;
import com.bralefen.fansgroup.view.FansGroupBannerView;
import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

public class FansGroupRankListActivity extends BaseFragmentActivity {

    /**
     * Both extras are optional; a missing one leaves the matching field null.
     */
    public static final String EXTRA_AUTHOR_ID = "fans_group_author_id";
    public static final String EXTRA_CLUB_ID = "fans_group_club_id";

    private FansGroupViewPagerAdapter pagerAdapter;
    private String authorId;
    private String clubId;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * The page selected when the pager is first set up.
     */
    private int currentPage = 0;
    private FansGroupBannerView bannerView;

    public static void startWithIds(Context context, String authorId, String clubId) {
        Intent intent = new Intent(context, FansGroupRankListActivity.class);
        intent.putExtra(EXTRA_AUTHOR_ID, authorId);
        intent.putExtra(EXTRA_CLUB_ID, clubId);
        context.startActivity(intent);
    }

    /**
     * Launches without ids, so every tab's fragment is created with null author and club ids.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FansGroupRankListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fansgroup_rank);
        // Must run before initViews, which passes the ids to the pager adapter.
        readIntent();
        initViews();
        loadBanners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_AUTHOR_ID)) {
                authorId = intent.getStringExtra(EXTRA_AUTHOR_ID);
            }
            if (intent.hasExtra(EXTRA_CLUB_ID)) {
                clubId = intent.getStringExtra(EXTRA_CLUB_ID);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.fgr_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FansGroupRankListActivity.this.finish();
            }
        });
        bannerView = (FansGroupBannerView) findViewById(R.id.rank_banner);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.fgr_tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.fgr_viewpager);
        pagerAdapter = new FansGroupViewPagerAdapter(getSupportFragmentManager());
        // Ids are set before setAdapter so the adapter has them when it first creates fragments.
        pagerAdapter.setIds(authorId, clubId);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        // With three pages, a limit of 3 keeps every page alive from any position, so switching
        // tabs does not recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setTextColorStateList(R.color.fansgroupranktab_textcolor);
        tabStrip.setDrawIndicator(true); // auto draw tab indicator

        tabStrip.setOnPagerTabClickListener(tabClickListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };
    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
        @Override
        public void a(int position) {
            // Clicking the current tab does nothing; any other tab jumps the pager there.
            if (position != viewPager.getCurrentItem()) {
                selectPage(position);
            }
        }
    };


    public void selectPage(int pageIndex) {
        // -1 is ignored, and calls made before initViews has found the pager do nothing.
        if (viewPager != null && pageIndex != -1) {
            viewPager.setCurrentItem(pageIndex);
        }
    }

    //加载运营图
    public void loadBanners() {
        // The callback can come after the activity has started finishing; its result is then
        // dropped.
        FansGroupManagerV2.getInstance().requestBannerCards("banner_fans_bang_head", new FansGroupManagerV2.OnBannerCallBack() {
            @Override
            public void onCardsLoaded(List<CardInfo> cardInfos) {
                if (isFinishing()) {
                    return;
                }
                showBanners(cardInfos);
            }
        });
    }

    private void showBanners(List<CardInfo> cardInfos) {
        // setBanners gets the list even when it is null or empty; visibility alone decides whether
        // the strip shows.
        bannerView.setBanners(cardInfos);
        if (cardInfos != null && cardInfos.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }
}
