/*
 * Shows a two-column staggered feed for one tag, set up entirely from the launch intent's extras.
 * onCreate reads the extras, sets the title and an optional school-search button, and builds a
 * data-source string from the tag name. It then hands a layout manager, adapter, data loader and
 * spacing decoration to the recycler wrapper, which drives loading from there. The adapter's
 * listener adds a tag-specific event to cover clicks, and onResume asks the wrapper to refresh
 * while the adapter still holds no data.
 */
package com.bralefen.topic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.MainActivity;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.school.ui.SchoolsActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.topic.CategoryBeanWithCardOrTags;
import com.bralefen.topic.StaggeredTopicAdapter;
import com.bralefen.topic.TopicListDataLoader;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;

public class TopicListCategoryActivity extends BaseActivity {
    public long topicId;
    public static final String SUPER_TAG_PREFIX = "super_tag_";
    public static final String CATEGORY_TAG_PREFIX = "category_tag_";
    public static final String TAG_PREFIX = "tag_";
    public static final String BANNER_PREFIX = "banner_";
    public static final String TOPIC_TYPE = "TOPIC";
    public static final String LIVE_BANNER_PREFIX = "live_banner_";


    private static final int REQUEST_CODE_SCHOOL = 1;
    /**
     * Tag passed to the data loader; it stays TAG_PREFIX unless the intent carries an extra under
     * that same key, and the value latest switches both the loader and the adapter into latest
     * mode.
     */
    private String tag = TAG_PREFIX;
    private String tagName = "";
    private String bannerUrl;
    private boolean isSchool;
    private boolean isCategory;
    private StaggeredTopicAdapter adapter;
    private String padding = "";
    private boolean isFlower;
    private RecyclerListViewWrapper<CategoryBeanWithCardOrTags,CategoryBean> recyclerWrapper;
    private TopBarView topBar;
    private String from = "";
    private boolean isSuper = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topiclist_category_activity);
        EventAgentWrapper.onEvent(this, "enter_topic");

        String title = "";

        Intent intent = getIntent();
        // Without a tagname extra the activity finishes, but finish() does not return, so the
        // setup below still runs with the field defaults.
        if (intent == null || !intent.hasExtra("tagname")) {
            finish();
        } else {
            tagName = intent.getStringExtra("tagname");
            if (intent.hasExtra(TAG_PREFIX)) tag = intent.getStringExtra(TAG_PREFIX);
            if (intent.hasExtra("banner")) bannerUrl = intent.getStringExtra("banner");
            // Each extra is read only when present, so the defaults declared above survive an
            // intent that carries only some of them.
            if (intent.hasExtra("isSuper")) isSuper = intent.getBooleanExtra("isSuper", false);
            if (intent.hasExtra("isCategory"))
                isCategory = intent.getBooleanExtra("isCategory", false);
            if (intent.hasExtra("from")) from = intent.getStringExtra("from");
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            }
        }

        topBar = (TopBarView) findViewById(R.id.topicactivity_barlayout_activitytype);
        // A title extra overrides tagName as the visible title; one specific tag name also sets
        // isFlower, which later adds a jump button to the empty view.
        if (!TextUtils.isEmpty(tagName)) {
            if ("花音台".equals(tagName)) {
                isFlower = true;
                if (TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(tagName);
                } else {
                    topBar.titleView.setText(title);
                }
            } else {
                if (TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(padding + tagName + padding);
                } else {
                    topBar.titleView.setText(padding + title + padding);
                }
            }
        }
        topBar.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right icon is cleared first, and only the school tag name below restores it with a
        // search icon that opens school search.
        topBar.mRightImage.setImageResource(0);
        if ("校园".equals(tagName)) {
            isSchool = true;
            this.topBar.mRightImage.setVisibility(View.VISIBLE);
            this.topBar.mRightImage.setImageResource(R.drawable.icon_search);
            this.topBar.mRightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSchoolSearch();
                }
            });
        }
        boolean isLatestTag = this.isLatestTag();
        NetworkStateManager.getInstance().register3((Object) this);
        // de identifies this page to the adapter and the click listener; isSuper wins over
        // isCategory, so tagName x with both flags gives super_tag_x, with only isCategory gives
        // category_tag_x, and with neither stays x.
        String de = tagName;
        if (this.isSuper) {
            de = SUPER_TAG_PREFIX + tagName;
        }else if(isCategory){
            de = CATEGORY_TAG_PREFIX + tagName;
        }

        recyclerWrapper = (RecyclerListViewWrapper<CategoryBeanWithCardOrTags,CategoryBean>)findViewById(R.id.recycler_view_wrapper);


        // Two vertical columns; the span count is read back below so the decoration spaces items
        // to match.
        final StaggeredGridLayoutManager layoutManager = recyclerWrapper.new CleverLoadingStaggeredLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        adapter = new StaggeredTopicAdapter(recyclerWrapper, this, de, isLatestTag, isSchool);
        ListenerImpl listener = new ListenerImpl(this, de, TOPIC_TYPE);
        adapter.setListener(listener);

        TopicListDataLoader dataLoader = new TopicListDataLoader(tag, isLatestTag, isCategory, bannerUrl);

        // Horizontal item padding comes from the vertical-width dimension and top padding from the
        // horizontal-width one, passed to ItemDecoration in that order.
        int paddingLeftRight = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);
        StaggeredTopicAdapter.ItemDecoration itemDecoration = adapter.new ItemDecoration(paddingTop, paddingLeftRight, layoutManager.getSpanCount());
        recyclerWrapper.setupList(layoutManager, adapter, dataLoader, itemDecoration);
        recyclerWrapper.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean needCollapsed = false;
                // A positive dy means the list moved toward later items; only then is each
                // TagWallLayout that is currently a direct child told to refreshToggle, while
                // upward scrolls leave them alone.
                if (dy > 0) {
                    needCollapsed = true;
                }
                if (needCollapsed) {
                    int count = recyclerView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = recyclerView.getChildAt(i);
                        if (child instanceof TagWallLayout) {
                            ((TagWallLayout) child).refreshToggle();
                        }
                    }
                }
            }
        });

        // When isFlower is set, the empty view gets custom text and a jump button that opens the
        // main page with the refresh extra set.
        if (this.isFlower) {
            ViewEmpty mEmptyView = recyclerWrapper.getEmptyView();
            mEmptyView.setEmptyText(StringUtils.getString(R.string.proom_empty_text));
            mEmptyView.setJumpBtnText(StringUtils.getString(R.string.proom_empty_jump_text));
            mEmptyView.showJumpBtn();
            mEmptyView.setJumpListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMainPage();
                }
            });
        }
    }

    private void openMainPage() {
        Intent intent = new MainActivity.MainIntent().build(this);
        intent.putExtra("refresh", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty adapter triggers autoRefresh on every resume, covering the first display and a
        // return after a load that produced nothing; a populated list is not reloaded here.
        if(adapter!=null && adapter.getDataCount()==0){
            recyclerWrapper.autoRefresh();
        }
    }

    private void openSchoolSearch() {
        startActivityForResult(new Intent(this, SchoolsActivity.class), REQUEST_CODE_SCHOOL);
        // The click is logged with the current user id at the same time the school search screen
        // is started.
        EventAgentWrapper.onEvent(getApplicationContext(), Events.SCHOOL_SEARCH_CLICK, "uid", UserUtils.getUserId());
    }

    private boolean isLatestTag() {
        // Only an exact match of the tag extra counts; the default TAG_PREFIX value never does.
        return "latest".equals(this.tag);
    }

    /**
     * Reuses the base staggered-feed click handling under the page's data-source string and the
     * TOPIC page name; the banner and not-like callbacks do nothing here.
     */
    class ListenerImpl extends StaggeredFeedViewListenerImpl implements ExploreTagStaggeredAdapter.Listener {

        public ListenerImpl(Context context, String ds, String pageName) {
            super(context, ds, pageName);
        }

        @Override
        public void onCoverClick(View view, BaseFocusFeed feed) {
            super.onCoverClick(view,feed);
            // After the default cover handling, only feeds whose real type is 1 and that have an
            // author are logged, with the tag name and relateid.
            if (feed.getRealType() == 1 && feed.author != null) {
                EventAgentWrapper.onEvent(TopicListCategoryActivity.this, Events.EXPLORE_CATEGORY_SUPER_TAG_LIVE_CLICK, "tag", tagName, "relateid", feed.relateid);
            }
        }

        @Override
        public void onBannerClick(CardInfo bannerBean, int position) {

        }

        @Override
        public void onBannerShow(CardInfo bannerBean, int position) {

        }

        @Override
        public void onNotLikeClick(View v, BaseFocusFeed feed) {
        }
    }
}
