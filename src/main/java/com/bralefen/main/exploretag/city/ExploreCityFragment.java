/*
 * Hosts one city's explore tab. It builds the two-column list, adapter, data loader and
 * live-schedule helper once per fragment instance and hands them to RecyclerListViewWrapper, which
 * drives refresh and load-more. The city comes from the arguments, falling back to a default city,
 * and its name forms both the banner key and the category path. Each full data change sets
 * pendingExposure, and the next completed layout after the first flushes browse statistics and
 * reschedules focused lives. Saved state holds the container, offset, city and save time, and is
 * restored only within 30 seconds and for the same city.
 */
package com.bralefen.main.exploretag.city;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.TitleCategoryBean;
import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.exploretag.CategoryBeanWithCard;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.exploretag.nearby.AllCityActivity;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.schedule.LiveScheduleForRecyclerView;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;

public class ExploreCityFragment extends BaseExploreFragment implements TabFragListener {
    public static final String SELECTED_CITY_KEY = "selectedCity";
    private static final String CACHE_TIME_KEY = "cache_time";
    private static final String ADAPTER_KEY = "adapter";
    private static final String OFFSET_KEY = "offset";
    private static final String CITY_KEY = "city_key";

    private TitleCategoryBean category;
    private CityIconManager.CityIconBean selectedCity;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ExploreCityAdapter adapter;
    private RecyclerListViewWrapper<CategoryBeanWithCard, CategoryBean> recyclerWrapper;
    private ExploreCityDataLoader dataLoader;
    private int tagPosition;
    private View rootView;
    private LiveScheduleForRecyclerView scheduleHelper;
    private boolean pendingExposure;

    /**
     * The stored tag position is one more than the given index. setArguments is called even when
     * the bundle is null.
     */
    public static ExploreCityFragment newInstance(Bundle anchoredCategory, int position) {
        ExploreCityFragment fragment = new ExploreCityFragment();
        if (anchoredCategory != null) {
            anchoredCategory.putInt("tagPosition", position + 1);
            fragment.setArguments(anchoredCategory);
        }
        fragment.setArguments(anchoredCategory);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category");
            selectedCity = (CityIconManager.CityIconBean) bundle.get(SELECTED_CITY_KEY);
            tagPosition = bundle.getInt("tagPosition");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is kept across view recreation, so onViewCreated receives the same wrapper
        // and its null check skips rebuilding the list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_tag_fragment, container, false);
        }
        return rootView;
    }

    /**
     * The first completed layout that has a pending exposure is skipped, so statistics are not
     * flushed or lives rescheduled on the initial load.
     */
    boolean firstLayout = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (recyclerWrapper == null) {
            recyclerWrapper = (RecyclerListViewWrapper) view.findViewById(R.id.recycler_view_wrapper);
            recyclerView = recyclerWrapper.getRecyclerView();
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }

                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // Pre-layout passes are ignored; only a real layout consumes pendingExposure.
                    if (pendingExposure && !state.isPreLayout()) {
                        if (firstLayout) {
                            firstLayout = false;
                        } else {
                            if (adapter != null) {
                                adapter.stopBrowseStatistics();
                            }
                            // scheduleHelper is assigned later in this block, before any layout
                            // can run. Posting lets the scheduling see the finished layout.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleHelper.scheduleFocusedLives();
                                }
                            });
                        }
                        pendingExposure = false;
                    }
                }
            };

            // With no city in the arguments, a default city is used and its title is saved as the
            // last city.
            if(selectedCity == null) {
                selectedCity = CityIconManager.createBeijingCity();
                PreferenceManager.setLastCityTitle(selectedCity.title);
                LogManagerLite.getInstance().e("ExploreCityFragment.onViewCreated##自动定位城市:" + selectedCity.title);
                LivingLog.e("BaseFragment", "ExploreCityFragment.onViewCreated##自动定位城市:" + selectedCity.title);
            }

            // category comes from the "category" argument and must be present, since its rank_name
            // and name are read without a null check.
            adapter = new ExploreCityAdapter(recyclerWrapper, getActivity(), category.rank_name, selectedCity);
            StaggeredViewListener viewListener = new StaggeredFeedViewListenerImpl(getActivity(), category.rank_name, "squarechannel_" + category.name) {
                @Override
                public void onCoverClick(final View view, final BaseFocusFeed feed) {
                    // When tourist login is needed, jumpToFeed is called from both onResult and
                    // onFinish. Otherwise the jump happens directly.
                    if (OptimizeService.isEnabled() && OptimizeService.needTouristLogin()) {

                        OptimizeService optimizeService = new OptimizeService(ExploreCityFragment.this.getActivity());
                        OptimizeService.setAuthorUid(feed.author.getUid());
                        OptimizeService.setRelateId(feed.relateid);
                        optimizeService.touristLogin(new OptimizeService.TouristCallBack() {
                            @Override
                            public void onResult(boolean bindfinish) {

                                jumpToFeed(view, feed);
                            }

                            @Override
                            public void onFinish() {
                                jumpToFeed(view, feed);

                            }
                        });

                    } else {
                        jumpToFeed(view, feed);

                    }


                }
            };
            adapter.setViewListener(viewListener);
            adapter.setHeaderListener(headerListener);
            // Only onChanged sets pendingExposure. This fires on refresh and restore
            // (notifyDataSetChanged), not on load-more inserts or other range changes.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    pendingExposure = true;
                    super.onChanged();

                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);

                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);

                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);

                }

                @Override
                public void onItemRangeRemoved(int fromPosition, int toPosition) {
                    super.onItemRangeRemoved(fromPosition, toPosition);

                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);

                }
            });

            // The city name is both the category request path and, prefixed with "banner_", the
            // card request key.
            String cityName = selectedCity.name;
            String cardUrl = "banner_" + cityName;
            String categoryUrl = cityName;
            dataLoader = new ExploreCityDataLoader(cardUrl, categoryUrl);
            int vSpacing = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            int hSpacing = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);
            // Spacing uses the layout manager's span count (2) and the dimension values read
            // above.
            ExploreCityAdapter.ItemDecoration decoration = adapter.new ItemDecoration(hSpacing, vSpacing, layoutManager.getSpanCount());
            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, decoration);

            RecyclerView recyclerView = recyclerWrapper.getRecyclerView();
            // The list's top padding is set to the vertical spacing so the first row has the same
            // gap as the rows between.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), vSpacing, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());

            // The network state comes from the host activity when it implements NetWorkObserver,
            // and is null otherwise.
            ScheduleHelperImpl helper = new ScheduleHelperImpl(layoutManager, adapter) {
                @Override
                public NetWorkBean getNetWorkBean() {
                    FragmentActivity activity = ExploreCityFragment.this.getActivity();
                    if (activity != null && activity instanceof NetWorkBean.NetWorkObserver) {
                        return ((NetWorkBean.NetWorkObserver) activity).getNetWorkBean();
                    }
                    return null;
                }
            };
            scheduleHelper = new LiveScheduleForRecyclerView(helper, UserUtils.getUid());
            recyclerView.addOnScrollListener(scheduleHelper);
        }

        // 从数据缓存
        if (savedInstanceState != null) {
            long lastCacheTime = savedInstanceState.getLong(CACHE_TIME_KEY, 0);
            String cacheCityName = savedInstanceState.getString(CITY_KEY);
            // The cache is used only when it was saved under 30 seconds ago and for the city now
            // selected; otherwise the list loads normally.
            if (isCacheFresh(lastCacheTime) && cacheCityName != null && selectedCity != null && cacheCityName.equals(selectedCity.name)) {
                ExploreTagStaggeredAdapter.Container container = savedInstanceState.getParcelable(ADAPTER_KEY);
                if (container != null) {
                    adapter.setContainer(container);
                }
                String offset = savedInstanceState.getString(OFFSET_KEY);
                // An empty offset is not restored, so load-more keeps whatever offset the loader
                // already holds.
                if (!TextUtils.isEmpty(offset)) {
                    dataLoader.setOffset(offset);
                }
            }
        }
    }

    private void jumpToFeed(View view, BaseFocusFeed feed) {
        ActivityJumpUtils.jumpFocuse(feed, getActivity(), "squarechannel_" + category.name, category.rank_name, -1, "local");
        // A view no longer in the adapter gives NO_POSITION, and then no click event is sent.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            EventAgentWrapper.onLiveTabClick(getActivity(), position, category.rank_name);
        }
        // Only feeds of type 1 are handed to WatchEventHelper.
        if (feed != null && feed.type == 1) {
            WatchEventHelper.getInstance().setFeed(feed);
        }
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        LivingLog.e("BaseFragment", "onFragSelected() called");
        if (adapter != null) {
            adapter.startBrowseStatistics(true);
        }
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void setTabVisible(boolean visible) {

    }

    private boolean isCacheFresh(long lastCacheTime) {
        // 30000 ms is 30 seconds; for example, a state saved 12 s ago is fresh and one saved 45 s
        // ago is not.
        return System.currentTimeMillis() - lastCacheTime < 30000L;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The save time always goes in, and isCacheFresh compares against it on restore.
        outState.putLong(CACHE_TIME_KEY, System.currentTimeMillis());
        if (selectedCity != null && selectedCity.name != null) {
            outState.putString(CITY_KEY, selectedCity.name);
        }
        if (adapter != null) {
            ExploreTagStaggeredAdapter.Container container = adapter.getContainer();
            if (container != null) {
                outState.putParcelable(ADAPTER_KEY, container);
            }
        }
        if (dataLoader != null) {
            // The offset may be null; on restore a null or empty offset is skipped.
            outState.putString(OFFSET_KEY, dataLoader.getOffset());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes onViewCreated has already built the adapter. An empty list is scrolled to the
        // top and refreshed without the tab-click flag.
        if (adapter.getDataCount() == 0) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            recyclerWrapper.pullRefresh(false);
        }
    }

    @Override
    public void onTabRefresh() {
        setTabSelected(true);
    }

    @Override
    public int getTabPosition() {
        int position = 0;
        if (adapter != null) {
            // Returns the number of data items, not a scroll position; 0 when the adapter is
            // missing or empty.
            if (adapter.getDataCount() == 0) {
                return position;
            } else {
                return adapter.getDataCount();
            }
        }
        return position;
    }

    @Override
    public void setTabSelected(boolean refresh) {
        if (recyclerWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            // Scrolls to the top first so the pull-to-refresh starts from the list head.
            recyclerWrapper.pullRefresh(refresh);
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null && recyclerWrapper != null) {
            // Feeds still on screen are reported before teardown; isLoaded decides whether the
            // router uploads on release.
            adapter.reportVisibleFeeds(this.isLoaded(), recyclerWrapper.getRecyclerView());
        }
        super.onDestroy();
    }

    private ExploreCityHeader.Listener headerListener = new ExploreCityHeader.Listener() {
        @Override
        public void onLocationClick(View button, CityIconManager.CityIconBean bean) {
            Intent intent = new Intent(getActivity(), AllCityActivity.class);
            // The fragment's current city is passed to the city picker, not the bean given to the
            // callback.
            intent.putExtra(ExploreCityFragment.SELECTED_CITY_KEY, ExploreCityFragment.this.selectedCity);
            startActivity(intent);
        }
    };
}
