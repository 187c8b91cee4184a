/*
 * Shows one explore category as a two-column staggered feed that the user can refresh by pulling
 * and extend by loading more pages. Views are built lazily by initViews, once per view lifetime,
 * either right away when the tab is visible or through setUserVisibleHint or a delayed post. Saved
 * state younger than 30 seconds is restored instead of refetched. A not-like tap records a pending
 * position that the next loaded page fills or reports. A sticky copy of the sub category row is
 * kept in sync with the in-list row while scrolling.
 */
package com.bralefen.main.exploretag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.bean.SubCategory;
import com.bralefen.bean.TitleCategoryBean;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.exploretag.negativefeedback.LoadHelper;
import com.bralefen.main.exploretag.negativefeedback.NegativeFeedBackHandler;
import com.bralefen.main.exploretag.negativefeedback.PostNotLikeUseCase;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;
import com.bralefen.network.NetWorkBean;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.school.ui.SchoolsActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;

public class ExploreTagFragment extends BaseExploreFragment implements TabFragListener {

    public static final String ALL_TITLE = "全部";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated; each key must
     * match on both sides or the restored state is silently lost.
     */
    private static final String cacheTimeKey = "cache_time";
    private static final String adapterKey = "adapter";

    private static final String offsetKey = "offset";


    private static final String subCategoryKey = "sub_category";
    /**
     * Created in initViews as the wrapper's inner layout manager with 2 spans; it is also used for
     * the sticky-row position check and for scrolling.
     */
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Kept across view recreation, so onCreateView inflates only once and later calls return the
     * same view.
     */
    private View rootView;
    private ExploreTagDataLoader dataLoader;
    private ListenerImpl listener;
    /**
     * Read from arguments in onCreate; initViews dereferences it without a check, so a fragment
     * without a "category" argument cannot build its views.
     */
    TitleCategoryBean category;
    /**
     * Holds the caller's position plus one, as stored by newInstance.
     */
    private int tagPosition;
    /**
     * Guards initViews against running twice; onDestroy resets it.
     */
    private boolean viewInitialized = false;
    ExploreTagStaggeredAdapter adapter;
    RecyclerView recyclerView;

    RecyclerListViewWrapper<CategoryBeanWithCard, CategoryBean> listViewWrapper;
    LiveScheduleForRecyclerView liveSchedule;
    /**
     * Set only by the adapter's onChanged notification and cleared by onLayoutCompleted, so range
     * notifications never trigger statistics or live scheduling.
     */
    boolean dataChanged;
    /**
     * Lets the first full data change pass without ending statistics or scheduling lives; only
     * later changes do that work.
     */
    boolean firstLayoutPending = true;

    /**
     * Clears any sub category list on the passed category before storing it, and stores
     * tagPosition plus one, e.g. tab 0 is kept as 1. A null bundle gives a fragment with no
     * arguments.
     */
    public static ExploreTagFragment newInstance(Bundle bundle, int tagPosition) {
        ExploreTagFragment fragment = new ExploreTagFragment();
        if (bundle != null) {
            TitleCategoryBean category = (TitleCategoryBean) bundle.get("category");
            if(category.sub != null && category.sub.size() > 0) {
                category.sub.clear();
            }
            bundle.putParcelable("category", category);
            bundle.putInt("tagPosition", tagPosition+1);
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance, which put both keys.
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category");
            tagPosition=bundle.getInt("tagPosition");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The early return of the cached rootView means a recreated view reuses the first inflated
        // hierarchy and all listeners already attached to it.
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_tag_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view, savedInstanceState);
        // A missing cache time reads as 0, so now minus 0 far exceeds 30 seconds and the saved
        // data is treated as stale.
        boolean isCacheValid = false;
        if (savedInstanceState != null) {
            long cacheTime = savedInstanceState.getLong(cacheTimeKey, 0);
            isCacheValid = isCacheValid(cacheTime);
            // Refresh is requested only when the cache is stale, e.g. state saved 10 seconds ago
            // is reused as is, while state saved 40 seconds ago triggers an automatic refresh and
            // the saved adapter data is ignored.
            initViews(rootView, !isCacheValid);
            if (isCacheValid) {
                // These restores need adapter and dataLoader, which the initViews call just above
                // has created.
                adapter.isLoadingMore = savedInstanceState.getBoolean(adapterSuccessKey);
                adapter.hasMore = savedInstanceState.getBoolean(adapterMoreKey);
                adapter.showBottomTitle = savedInstanceState.getBoolean(showBottomTitleKey);
                ExploreTagStaggeredAdapter.Container container = savedInstanceState.getParcelable(adapterKey);
                if (container != null) {
                    adapter.setContainer(container);
                }
                SubCategory subCategory = savedInstanceState.getParcelable(subCategoryKey);
                if (subCategory != null) {
                    // The selected sub category is pushed to the loader, the adapter and the
                    // sticky row so that the next request and both rows agree.
                    selectedSubCategory = subCategory;
                    dataLoader.setSubCategory(subCategory);
                    adapter.setSubCategory(subCategory);
                    if (stickySubCategoryView != null) {
                        stickySubCategoryView.setSelectedRank(subCategory.rank_name);
                    }
                }
                String offset = savedInstanceState.getString(offsetKey);
                if (!TextUtils.isEmpty(offset)) {
                    // Restoring the paging offset lets the next load more continue after the
                    // restored items rather than from the first page.
                    dataLoader.setOffset(offset);
                }
            }
        } else {
            // Without saved state, a visible tab loads at once; a hidden one defers loading by
            // 2000 ms.
            if (getUserVisibleHint()) {
                initViews(rootView, true);
            } else {
                // Not visible yet: build the list a little later
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If setUserVisibleHint already initialized the views, the
                            // viewInitialized guard turns this delayed call into a no-op; any
                            // exception, e.g. from a detached fragment, is swallowed.
                            initViews(rootView, true);
                        } catch (Exception e) {
                        }
                    }
                }, 2000);
            }

        }
    }

    private static final String adapterSuccessKey = "adapter_success_key";
    private static final String adapterMoreKey = "adapter_more_key";



    private static final String TAG = "ExploreTagFragment";
    private static final String showBottomTitleKey = "is_show_bottom_title_key";

    /**
     * Builds the list, adapter, loader, listeners and scheduling the first time it passes the
     * guard, then starts a refresh when needRefresh is true. Returns early for a null root view,
     * so callers may invoke it before the view exists.
     */
    private void initViews(View rootView, boolean needRefresh) {
        if (viewInitialized) {
            return;
        }
        if (rootView == null) {
            return;
        }

        viewInitialized = true;
        // The wrapper and its adapter are created only once per fragment; the part after this
        // block runs on every initViews call that passes the guard.
        if (listViewWrapper == null) {
            listViewWrapper = rootView.findViewById(R.id.recycler_view_wrapper);
            recyclerView = listViewWrapper.getRecyclerView();
            listViewWrapper.setOnHeadRefreshListener(new RecyclerListViewWrapper.OnHeadRefreshListener() {
                @Override
                public void onHeadRefresh() {

                }


            });
            listViewWrapper.setOnRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<CategoryBeanWithCard, CategoryBean>() {
                @Override
                public void onHeadLoaded(CategoryBeanWithCard data, boolean success, boolean empty) {
                    // After a head refresh, pull-to-refresh is re-enabled only when a sub category
                    // is selected.
                    if (selectedSubCategory != null) {
                        listViewWrapper.enableRefresh();
                    }
                    // A fresh first page replaces the list, so any not-like still waiting for a
                    // replacement is dropped.
                    negativeFeedBackHandler.clearPendingPosition();
                }

                @Override
                public void onFootLoaded(CategoryBean data, boolean success, boolean more) {
                    // A not-like is waiting: the next page supplies a replacement feed, which is
                    // removed from the page data so it is not also appended. If no replacement is
                    // found, or the load fails, the not-like is sent without one; the pending
                    // position is cleared in every case.
                    if (negativeFeedBackHandler.hasPendingPosition()) {
                        if (success && data != null && data.getAllFeeds() != null) {
                            List<BaseFeed> feeds = data.getAllFeeds();
                            BaseFeed swap = negativeFeedBackHandler.takeNextFeed(feeds, requestCallback);
                            if(swap != null) {
                                data.removeFeed(swap);
                            } else {
                                negativeFeedBackHandler.sendPendingNotLike(requestCallback);
                            }
                            // Removes feeds that the handler already holds from the page before it
                            // is appended.
                            data.filter(negativeFeedBackHandler.getFocusFeeds());
                        } else {
                            negativeFeedBackHandler.sendPendingNotLike(requestCallback);
                        }
                        negativeFeedBackHandler.clearPendingPosition();
                    }

                }
            });
            listViewWrapper.setSwipeTriger(new SwipeTrigger() {
                @Override
                public void onPrepare() {
                    // Hides the sticky sub category row as soon as a pull starts, so it does not
                    // cover the refresh header.
                    if(stickySubCategoryView != null && stickySubCategoryView.getVisibility()== View.VISIBLE){
                        stickySubCategoryView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onMove(int y, boolean isComplete, boolean automatic) {

                }

                @Override
                public void onRelease() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onReset() {

                }
            });
            layoutManager = listViewWrapper.new CleverLoadingStaggeredLayoutManager(2,StaggeredGridLayoutManager.VERTICAL){
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    // Only a real layout pass after a data change counts, because pre-layout
                    // passes are skipped. The live schedule is posted so it runs after this layout
                    // has finished and the children are placed.
                    super.onLayoutCompleted(state);
                    // After a data change is laid out, finish statistics and schedule live previews (skipped for the first layout)
                    if (dataChanged && !state.isPreLayout()) {
                        if(firstLayoutPending) {
                            firstLayoutPending = false;
                        }else {
                            if(adapter != null) {
                                adapter.endStatistics();
                            }
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    liveSchedule.scheduleFocusedLives();
                                }
                            });
                        }
                        dataChanged = false;
                    }
                }
            };
            // The show config depends on the category; see getShowConfig.
            FeedGridView.ShowConfig cfg = getShowConfig();
            adapter = new ExploreTagStaggeredAdapter(listViewWrapper, getActivity(), category, cfg);
            // The handler works on the adapter's data and uses loadHelper to pull more pages when
            // it needs a replacement feed.
            negativeFeedBackHandler = new NegativeFeedBackHandler(adapter, loadHelper, PostNotLikeUseCase.INSTANCE);
            adapter.setSquare(category.isGuessLike());
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    dataChanged = true;
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
            });
            adapter.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads the list in the same way as a sub category change.
                    listViewWrapper.refreshList(false,false);
                }
            });
            // The second argument carries the category's rank name; the third combines a fixed
            // prefix with the category name.
            listener = new ListenerImpl(getActivity(), category.rank_name, "squarechannel_"+category.name){
                @Override
                public void onCoverClick(View v, BaseFocusFeed feed) {
                    // The base click may wait for a tourist login, but the tab click event below
                    // is logged immediately with the item's position; a position of -1 means the
                    // view is not in the list and nothing is logged.
                    super.onCoverClick(v, feed);
                    int position = listViewWrapper.getItemPosition(v);
                    if(position != -1) {
                        EventAgentWrapper.onLiveTabClick(ExploreTagFragment.this.getActivity(), position, category.rank_name);
                    }
                    // Feeds of type 1 are handed to WatchEventHelper after the click.
                    if (feed != null && feed.type == 1) {
                        WatchEventHelper.getInstance().setFeed(feed);
                    }
                }
            };
            adapter.setListener3(listener);
            // tagClickListener serves the in-list sub category row; the sticky copy gets
            // subCategoryListener below.
            adapter.setSubListener(tagClickListener);
            // Categories with sub categories hide the adapter's bottom title.
            if (category != null && category.sub != null && category.sub.size() > 0) {
                adapter.showBottomTitle = false;
            }
            // onTabShown arrived before the adapter existed, so the statistics flush it asked for
            // runs now.
            if(resumeRefreshPending) {
                adapter.flushStatistics();
            }
            dataLoader = new ExploreTagDataLoader(category.rank_name, category.card_name, category.showRedPacket());
            int verticalWidth = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            int horizontalWidth = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);
            // Spacing comes from dimension resources and the span count of 2, so the decoration
            // matches the grid.
            ExploreTagStaggeredAdapter.ItemDecoration decoration = adapter.new ItemDecoration(horizontalWidth, verticalWidth, layoutManager.getSpanCount());
            // Binds layout manager, adapter, loader and decoration in one call; the loader then
            // serves both refresh and load more.
            listViewWrapper.setupList(layoutManager,adapter,dataLoader,decoration);
            adapter.setLayoutManager(layoutManager);
            if (category != null && category.sub != null && category.sub.size() > 0) {
                stickySubCategoryView =  rootView.findViewById(R.id.stick_subcategory);
                stickySubCategoryView.setCategories(category.sub);
                stickySubCategoryView.setListener(subCategoryListener);
                // Decides on every scroll whether the sticky row or the in-list row is shown, so
                // that exactly one of them is visible and both share selection and horizontal
                // scroll.
                listViewWrapper.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Remembers the in-list row's horizontal scroll across calls, so the sticky
                    // copy can take it over after the row has left the screen.
                    int lastScrollX;
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int childCount = recyclerView.getChildCount();
                        if(childCount>0){
                            for(int i=0;i<childCount;i++){
                                final View child=recyclerView.getChildAt(i);
                                if(child instanceof SubCategoryView){
                                    // Swap between the in-list sub category row and the sticky copy
                                    SubCategoryView subCategoryView =(SubCategoryView)child;
                                    lastScrollX = subCategoryView.getScrollX();
                                    // A top at or above 0 means the row has reached the list's top
                                    // edge, so the sticky copy takes over with the same selection
                                    // and offset. Below the edge, the in-list row takes the sticky
                                    // copy's state back.
                                    if(child.getTop()<=0){
                                        if(stickySubCategoryView.getVisibility()==View.INVISIBLE){
                                            stickySubCategoryView.setVisibility(View.VISIBLE);
                                            stickySubCategoryView.setSelectedRank(subCategoryView.getSelectedRank());
                                            stickySubCategoryView.scrollTo(subCategoryView.getScrollX(),0);
                                        }
                                    }else{
                                        if(stickySubCategoryView.getVisibility()==View.VISIBLE){
                                            stickySubCategoryView.setVisibility(View.INVISIBLE);
                                            subCategoryView.setSelectedRank(stickySubCategoryView.getSelectedRank());
                                            subCategoryView.scrollTo(stickySubCategoryView.getScrollX(),0);
                                        }
                                    }
                                    // Only the first SubCategoryView child is handled; the
                                    // position check below is needed only when that row is off
                                    // screen.
                                    return;
                                }
                            }
                        }
                        // The sub category row is scrolled out: show the sticky copy once the list is below it
                        int[] spanedPos = layoutManager.findFirstVisibleItemPositions(null);
                        int visiblePos = Integer.MAX_VALUE;
                        for (int j = 0; j < spanedPos.length; j++) {
                            int pos = spanedPos[j];
                            if (pos < visiblePos) {
                                visiblePos = pos;
                            }
                        }
                        int subPos = adapter.getSubPosition2();
                        // If the list is scrolled past the sub category row (and that row exists,
                        // index 0 or more), the sticky copy is shown with the current selection
                        // and the last known scroll.
                        if (visiblePos > subPos
                                && subPos >= 0 && stickySubCategoryView.getVisibility() != View.VISIBLE) {
                            stickySubCategoryView.setVisibility(View.VISIBLE);
                            if (selectedSubCategory != null) {
                                stickySubCategoryView.setSelectedRank(selectedSubCategory.rank_name);
                            }
                            stickySubCategoryView.scrollTo(lastScrollX,0);
                        }
                    }
                });
            }
        }

        // Gives the live schedule network info only when the hosting activity implements
        // NetWorkBean.NetWorkObserver; otherwise it gets null.
        ScheduleHelperImpl helper = new ScheduleHelperImpl(layoutManager, adapter) {
            @Override
            public NetWorkBean getNetWorkBean() {
                FragmentActivity activity = ExploreTagFragment.this.getActivity();
                if (activity != null && activity instanceof NetWorkBean.NetWorkObserver) {
                    return ((NetWorkBean.NetWorkObserver) activity).getNetWorkBean();
                }
                return null;
            }
        };
        // The schedule is keyed by the current user id and driven by scroll events;
        // onLayoutCompleted also triggers it after data changes.
        liveSchedule = new LiveScheduleForRecyclerView(helper, UserUtils.getUid());
        recyclerView.addOnScrollListener(liveSchedule);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                // Any touch or drag outside a card whose not-like panel is open closes the open
                // panels. Touches on such a card keep them, so the user can still tap inside the
                // panel.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if ((view instanceof FeedGridView) && ((FeedGridView) view).isNegativeShown()) {
                    } else {
                        pauseFeedViews();
                    }
                }
                // Returning false never steals the gesture, so the list still scrolls and items
                // still get clicks.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        searchSchoolView = (ImageView) rootView.findViewById(R.id.search_school_iv);
        searchSchoolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchoolsActivity.class);
                startActivity(intent);
            }
        });
        // The school search button is made visible only for school categories; otherwise it keeps
        // its layout visibility.
        if (category != null && category.isSchool_RankName()) {
            searchSchoolView.setVisibility(View.VISIBLE);
        }
        // Restored or re-shown lists pass false and keep their data; only new or stale lists fetch
        // here.
        if (needRefresh) {
            listViewWrapper.autoRefresh();
        }
    }

    /**
     * Created in initViews together with the adapter; used by the load callbacks and by not-like
     * clicks.
     */
    private NegativeFeedBackHandler negativeFeedBackHandler;

    /**
     * Lets the not-like handler trigger and query paging without holding the wrapper; before the
     * wrapper exists, loadMore does nothing and hasMore reports false.
     */
    LoadHelper loadHelper = new LoadHelper() {
        @Override
        public void loadMore() {
            if(listViewWrapper != null) {
                listViewWrapper.loadMore();
            }
        }

        @Override
        public boolean hasMore() {
            if(listViewWrapper != null) {
                return listViewWrapper.hasMoreData();
            }
            return false;
        }
    };

    /**
     * Result callback for not-like requests: a failure shows an error toast only while the
     * fragment is still valid, and a success needs no action. Returning null stands in for Unit,
     * as Kotlin function types require of Java callers.
     */
    Function1<Either<? extends Failure, Response>, Unit> requestCallback = new Function1<Either<? extends Failure, Response>, Unit>() {
        @Override
        public Unit invoke(Either<? extends Failure, Response> either) {
            either.fold(new Function1<Failure, Object>() {
                @Override
                public Object invoke(Failure failure) {
                    if(!isFragmentInvalid()) {
                        ToastUtils.showToast(ExploreTagFragment.this.getActivity(), "网络请求错误，请稍后重试", false);
                    }
                    return null;
                }
            }, new Function1<Response, Object>() {
                @Override
                public Object invoke(Response response) {
                    return null;
                }
            });
            return null;
        }
    };

    /**
     * Closes the not-like panel on every visible feed card; does nothing before the list exists.
     */
    public void pauseFeedViews() {
        if (recyclerView == null) {
            return;
        }
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof FeedGridView) {
                ((FeedGridView) view).hideNegativeFeedback();
            }
        }
    }

    /**
     * Records that onTabShown came before the adapter existed, so that initViews flushes
     * statistics later.
     */
    private boolean resumeRefreshPending = false;

    @Override
    public void onTabShown() {
        super.onTabShown();
        if(adapter != null) {
            adapter.flushStatistics();
        }else {
            resumeRefreshPending = true;
        }
    }

    /**
     * Handles taps from the feed grid, adding tourist login, not-like handling and banner events
     * to the base listener.
     */
    public class ListenerImpl extends StaggeredFeedViewListenerImpl implements ExploreTagStaggeredAdapter.Listener {

        public ListenerImpl(Context context, String from) {
            super(context, from);
        }

        public ListenerImpl(Context context, String from, String layoutPosId) {
            super(context, from, layoutPosId);
        }

        @Override
        public void onCoverClick(final View view, final BaseFocusFeed feed) {
            // When tourist login is needed, the author uid and relate id are stored first. The
            // base cover click then runs from the login callback instead of at once, and both
            // onResult and onFinish forward to it.
            if (OptimizeService.isEnabled() && OptimizeService.needTouristLogin()) {
                FragmentActivity activity = ExploreTagFragment.this.getActivity();
                final OptimizeService optimizeService = new OptimizeService(activity);
                OptimizeService.setAuthorUid(feed.author.getUid());
                OptimizeService.setRelateId(feed.relateid);
                optimizeService.touristLogin(new OptimizeService.TouristCallBack() {
                    @Override
                    public void onResult(boolean success) {
                        ListenerImpl.super.onCoverClick(view, feed);
                    }

                    @Override
                    public void onFinish() {
                        ListenerImpl.super.onCoverClick(view, feed);
                    }
                });
            } else {
                super.onCoverClick(view, feed);
            }


        }

        @Override
        public void onNotLikeClick(View v, BaseFocusFeed feed) {
            if (adapter != null) {
                // The adapter position of the tapped card becomes the pending position that
                // onFootLoaded later fills or reports.
                int pendingPositon = recyclerView.getChildViewHolder(v).getAdapterPosition();
                negativeFeedBackHandler.loadFocusFeed(pendingPositon, requestCallback);
            }
        }

        @Override
        public void onBannerShow(CardInfo cardInfo, int pos) {
            // A null card or category is logged with empty strings instead of failing.
            String target = cardInfo != null ? cardInfo.target : "";
            String rank = category != null ? category.rank_name : "";
            EventAgentWrapper.onBannerShowEvent(getActivity(), target, rank, pos);
        }

        @Override
        public void onBannerClick(CardInfo cardInfo, int pos) {
            String target = cardInfo != null ? cardInfo.target : "";
            String rank = category != null ? category.rank_name : "";
            EventAgentWrapper.onBannerClickEvent(getActivity(), target, rank, pos);
        }
    }

    private ImageView searchSchoolView;
    private SubCategory selectedSubCategory;

    // Saved state is reused only if it is younger than the cache time
    private boolean isCacheValid(long lastCache) {
        // The cache window is 30 * 1000 = 30000 ms, e.g. state saved at 1000 is valid until 30999
        // and invalid from 31000.
        return System.currentTimeMillis() - lastCache < JIAOHECACHETIME;
    }

    private static final long JIAOHECACHETIME = 30 * 1000l;
    private FeedGridView.ShowConfig getShowConfig() {
        // The rank name "latest" wins over the school check; every other category falls back to
        // DEFAULT.
        FeedGridView.ShowConfig cfg = FeedGridView.ShowConfig.DEFAULT;
        if (TextUtils.equals(category.rank_name, "latest")) {
            cfg = FeedGridView.ShowConfig.LOCATION;
        }else if (category.isSchool_RankName()) {
            cfg = FeedGridView.ShowConfig.SCHOOL;
        }
        return cfg;
    }

    private SubCategoryView stickySubCategoryView;
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible before the view exists does nothing; onViewCreated handles that case.
        // Otherwise views are built without a forced refresh, and an empty list is then refreshed,
        // so a tab shown again keeps its loaded items.
        if (isVisibleToUser && rootView != null) {

            initViews(rootView, false);
            if(adapter.getDataCount() == 0) {
                listViewWrapper.autoRefresh();
            }
        }

    }

    @Override
    public int getTabPosition() {
        if (adapter != null) {
            return adapter.getDataCount();
        }
        return 0;
    }

    @Override
    public void setTabVisible(boolean visble) {

    }

    @Override
    public void onTabHidden() {

    }
    @Override
    public void onTabRefresh() {
        // A tab refresh always shows the progress indicator.
        setTabSelected(true);
    }

    /**
     * Listener of the in-list sub category row. While a load runs it refuses the click and returns
     * false; otherwise it updates the loader, the sticky copy and the adapter, reloads the list
     * and brings the row to the top.
     */
    private SubCategoryView.Listener tagClickListener = new SubCategoryView.Listener() {

        @Override
        public boolean onCategoryClick(View view, SubCategory subCategory) {
            if (listViewWrapper.isLoadingState()) {
                return false;
            }
            selectedSubCategory = subCategory;
            dataLoader.setSubCategory(subCategory);
            if (stickySubCategoryView != null) {
                stickySubCategoryView.setSelectedRank(subCategory.rank_name);
            }
            adapter.setSubCategory(subCategory);
            if (listViewWrapper != null) {
                listViewWrapper.refreshList(false,false);
            }
            scrollToSubCategoryHeader();
            return true;
        }
    };

    /**
     * Listener of the sticky row. It does the same as tagClickListener except that it does not set
     * the sticky row's selection itself.
     */
    SubCategoryView.Listener subCategoryListener = new SubCategoryView.Listener() {

        @Override
        public boolean onCategoryClick(View view, SubCategory subCategory) {
            if (listViewWrapper.isLoadingState()) {
                return false;
            }
            selectedSubCategory = subCategory;
            dataLoader.setSubCategory(subCategory);
            adapter.setSubCategory(subCategory);
            if (listViewWrapper != null) {
                listViewWrapper.refreshList(false,false);
            }
            scrollToSubCategoryHeader();
            return true;
        }
    };

    /**
     * A negative position means the adapter has no sub category row, and nothing scrolls. Stopping
     * the scroll first keeps a running fling from moving the list away again after the jump.
     */
    public void scrollToSubCategoryHeader() {
        int subPosition = adapter.getSubPosition2();
        if (subPosition >= 0) {
            recyclerView.stopScroll();
            layoutManager.scrollToPositionWithOffset(subPosition, 0);
        }
    }

    @Override
    public void setTabSelected(boolean showProgress) {
        if(listViewWrapper != null)    {
            if(layoutManager != null) {
                // Scrolls to the top before the pull refresh, so the refresh header is shown at
                // the start of the list.
                layoutManager.scrollToPositionWithOffset(0,0);
            }
            listViewWrapper.pullRefresh(showProgress);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the time of saving, which isCacheValid compares against on restore.
        outState.putLong(cacheTimeKey, System.currentTimeMillis());
        if (adapter != null) {
            ExploreTagStaggeredAdapter.Container container = adapter.getContainer();
            if (container != null) {
                outState.putParcelable(adapterKey, container);
            }
            outState.putBoolean(adapterSuccessKey, adapter.isLoadingMore);
            outState.putBoolean(adapterMoreKey, adapter.hasMore);
            outState.putBoolean(showBottomTitleKey, adapter.showBottomTitle);
        }
        if (dataLoader != null) {
            // Stores the paging offset, so a restored list continues after its last loaded page.
            outState.putString(offsetKey, dataLoader.getOffset());
        }
        if (selectedSubCategory != null) {
            outState.putParcelable(subCategoryKey, selectedSubCategory);
        }
    }

    @Override
    public void onDestroy() {
        LivingLog.e(TAG,category.rank_name+" ondestory " +resumeRefreshPending);
        if(adapter != null) {
            // Reports the final visibility to the adapter before the fragment goes away.
            adapter.onVisibleChanged(isLoaded(),recyclerView);
        }
        // Clearing the flag lets initViews run again if a view is created anew; the wrapper and
        // adapter stay in place, because they are created only once.
        viewInitialized = false;
        super.onDestroy();
    }

}
