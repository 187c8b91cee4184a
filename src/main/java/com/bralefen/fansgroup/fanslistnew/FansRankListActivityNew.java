/*
 * Hosts a tabbed fans ranking screen, with a ViewPager of ranking pages driven by a tab strip and
 * a banner loaded from the network. Callers launch it through start, which packs the author id,
 * club id, club name and starting tab into intent extras. onCreate reads these extras, builds the
 * pager with the ids, opens the chosen tab and then requests banner cards. The banner request
 * parses the JSON response into CardInfo objects and hands them back through a callback. The
 * banner is shown only when at least one card arrives.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.app.Activity;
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
import com.bralefen.fansgroup.fanslistnew.adapter.FansViewPagerAdapter;
import com.bralefen.fansgroup.view.FansGroupBannerView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansRankListActivityNew extends BaseFragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FansViewPagerAdapter pagerAdapter;

    private FansGroupBannerView bannerView;

    public static final String KEY_AUTHOR_ID = "fans_group_author_id";
    public static final String KEY_CLUB_ID = "fans_group_club_id";
    public static final String KEY_CLUB_NAME = "fans_group_club_name";
    public static final String KEY_TAB_INDEX = "fans_group_tab_index";
    /**
     * Values for KEY_TAB_INDEX, used directly as ViewPager page indices.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;

    private String authorId;
    private String clubId;
    /**
     * Stays TAB_FIRST when the launching intent has no tab extra.
     */
    private int tabIndex = TAB_FIRST;

    public static void start(Context ctx, String authorId, String clubId, String clubName, int tabIndex) {
        Intent intent = new Intent(ctx, FansRankListActivityNew.class);
        intent.putExtra(KEY_AUTHOR_ID, authorId);
        intent.putExtra(KEY_CLUB_ID, clubId);
        intent.putExtra(KEY_CLUB_NAME, clubName);
        intent.putExtra(KEY_TAB_INDEX, tabIndex);
        // Starting an activity from a context that is not an Activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fansgroup_rank);
        // Must run before initViews, which passes authorId and clubId to the adapter and opens
        // tabIndex. If the order were reversed, the pager would get null ids and always open the
        // first tab.
        readIntent();
        initViews();
        loadBanner();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Each field is assigned only when its extra is present, so missing ids stay null and a
        // missing tab stays at the default.
        if (intent != null) {
            if (intent.hasExtra(KEY_AUTHOR_ID)) {
                authorId = intent.getStringExtra(KEY_AUTHOR_ID);
            }
            if (intent.hasExtra(KEY_CLUB_ID)) {
                clubId = intent.getStringExtra(KEY_CLUB_ID);
            }
            if (intent.hasExtra(KEY_TAB_INDEX)) {
                tabIndex = intent.getIntExtra(KEY_TAB_INDEX, TAB_FIRST);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.fgr_top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bannerView = (FansGroupBannerView) findViewById(R.id.rank_banner);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.fgr_tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.fgr_viewpager);
        pagerAdapter = new FansViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setParams(authorId, clubId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabIndex);
        // Keeps up to two pages on each side of the current one alive, so switching between tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setTextColorStateList(R.color.fansgroupranktab_textcolor);
        tabStrip.setDrawIndicator(true);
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
        public void a(int tab) {
            if (tab != viewPager.getCurrentItem()) {
                selectTab(tab);
            }
        }
    };

    public void selectTab(int tab) {
        // Ignored until initViews has created the pager, and for index -1.
        if (viewPager != null && tab != -1) {
            viewPager.setCurrentItem(tab);
        }
    }

    public void loadBanner() {
        // The position string tells the server which banner slot to return cards for.
        requestBanner("banner_fans_bang_head", new FansGroupManagerV2.OnBannerCallBack() {

            @Override
            public void onCardsLoaded(List<CardInfo> cardInfos) {
                // The response can arrive after the activity has started finishing. Returning
                // early avoids updating views that are being torn down.
                if (isFinishing()) {
                    return;
                }
                showBanner(cardInfos);
            }

        });
    }

    public void requestBanner(String position, final FansGroupManagerV2.OnBannerCallBack callBack) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays null when the response, its data object or its cards array is absent. It
                // becomes an empty list when cards is present but empty, and showBanner hides the
                // banner in both cases.
                List<CardInfo> list = null;
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        JSONArray cardsArray = data.optJSONArray("cards");
                        if (cardsArray != null) {
                            list = new ArrayList<CardInfo>();
                            int count = cardsArray.length();
                            for (int i = 0; i < count; ++i) {
                                JSONObject obj = cardsArray.optJSONObject(i);
                                // Entries that are not JSON objects are skipped, so a cards array
                                // of three where one entry is a number gives two CardInfo items.
                                // Missing keys come back from optString as empty strings rather
                                // than null.
                                if (obj != null) {
                                    CardInfo cardInfo = new CardInfo();
                                    cardInfo.title = obj.optString("title");
                                    cardInfo.image = obj.optString("image");
                                    cardInfo.target = obj.optString("target");
                                    list.add(cardInfo);
                                }
                            }
                        }
                    }
                }
                if (callBack != null) {
                    callBack.onCardsLoaded(list);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                // Failures report null, so the caller sees the same result as for a response
                // without cards.
                if (callBack != null) {
                    callBack.onCardsLoaded(null);
                }
            }
        };

        JsonRequest req = new JsonRequest(HttpConstant.Play.bannerCardsUrl, listener);
        req.addParam("position", position);
        // Caching is turned off for this request, so each call goes to the network.
        req.setShouldCache(false);
        HttpClient.addRequest(req);
    }

    private void showBanner(List<CardInfo> cardInfos) {
        // The list is handed to the banner first even when null or empty. Visibility then depends
        // only on whether it holds at least one card.
        bannerView.setBanners(cardInfos);
        if (cardInfos != null && cardInfos.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

}
