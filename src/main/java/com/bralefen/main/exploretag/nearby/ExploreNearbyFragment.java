/*
 * Shows nearby posts in a two-column staggered grid, with a row of city icons, for one explore tag
 * whose category arrives in the arguments. The view and the whole list setup are built once per
 * fragment instance and reused when the view is recreated. Cover clicks open a picture, video or
 * post page depending on the feed type. A gender picked in the filter panel is passed to the data
 * loader and triggers a refresh. Visibility statistics stay paused until a completed layout after
 * a full data change resumes them, through the dataChanged and firstLoad flags shared by the
 * adapter observer and the layout manager.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.BaseExploreFragment;
import com.bralefen.main.exploretag.HotOptionMenu;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.nearby.NearbyFilterManager;
import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.FilterParamBean;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.topic.twocoloum.TwoColumnFeedActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video.utils.VideoUtil;

import java.util.List;

public class ExploreNearbyFragment extends BaseExploreFragment implements NearbyFilterManager.OnFilterClickListener,FilterListener{
    public static final String TAG = "ExploreNearbyFragment";

    private View rootView;

    /**
     * Typed with the loader's page type and the adapter's item type, so the cast in onViewCreated
     * must match the wrapper declared in the layout.
     */
    private RecyclerListViewWrapper<ExploreNearbyDataLoader.FocusWithPengpeng, FocusData> recyclerWrapper;
    private ExploreNearByAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private ExploreNearbyDataLoader dataLoader;
    private boolean refreshPending;

    private TitleCategoryBean category;

    private String rankName;
    private int tagPosition;

    /**
     * Chosen once in onViewCreated from the current location, and handed to the all-cities screen;
     * it may stay null when nothing matches.
     */
    private CityIconManager.CityIconBean selectedCity;

    /**
     * Read once when the instance is constructed and passed to the data loader; later filter
     * changes go to the loader directly, not to this field.
     */
    private int gender = NearbyFilterManager.getExploreGender();

    /**
     * Stores tagPosition plus one, so a caller's position 0 is read back as 1 in onCreate; with
     * null args no arguments are set, and category and tagPosition keep their defaults.
     */
    public static ExploreNearbyFragment newInstance(Bundle args,int tagPosition) {
        ExploreNearbyFragment instance = new ExploreNearbyFragment();
        if (args != null) {
            args.putInt("tagPosition", tagPosition + 1);
            instance.setArguments(args);
            instance.setArguments(args);
        }
        return instance;
    }

    private StaggeredFeedViewListenerImpl feedViewListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Category and rank name must be known here, before onViewCreated builds the click
        // listener, adapter and loader from them.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable("category");
            if (category != null) {
                rankName = category.rank_name;
            }

            tagPosition = args.getInt("tagPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeping rootView lets a recreated view hierarchy return the same inflated tree, with its
        // already configured list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_nearby_fragment, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null check makes the setup below run only once for each fragment instance, even
        // though onViewCreated runs again each time the view is recreated.
        if (recyclerWrapper == null) {
            recyclerWrapper = (RecyclerListViewWrapper<ExploreNearbyDataLoader.FocusWithPengpeng, FocusData>) rootView.findViewById(R.id.recycler_view_wrapper);

            // Two vertical spans; the span count is also read later to size the item decoration.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // dataChanged is set only by the adapter observer's onChanged, and is cleared
                    // only on a real layout pass, never on a pre-layout pass.
                    if (dataChanged) {
                        if (!state.isPreLayout()) {
                            // the first completed layout after data arrives is skipped
                            if (firstLoad) {
                                firstLoad = false;
                            } else if (adapter != null) {
                                // Undoes the pauseStatistic call made at setup, on each completed
                                // layout after a full data change except the first.
                                adapter.resumeStatistic();
                            }
                            dataChanged = false;
                        }
                    }
                }
            };

            feedViewListener = new StaggeredFeedViewListenerImpl(getActivity(), category.rank_name) {
                @Override
                public void onCoverClick(View view, BaseFocusFeed feed) {
                    if (feed == null) {
                        return;
                    }
                    // Type 3 opens the picture viewer and type 4 the video player, each with the
                    // adapter's full feed list so the user can page through it; any other type
                    // opens the post page.
                    switch (feed.getRealType()) {
                        case 3:
                            PictureUtil.startPictureDetail(ExploreNearbyFragment.this.getActivity(), feed, adapter.getFeeds());
                            break;
                        case 4:
                            VideoUtil.openFocusVideo(ExploreNearbyFragment.this.getActivity(), feed, adapter.getFeeds());
                            break;
                        default:
                            // A positive distance marks the click as coming from the nearby feed;
                            // 0.0 or a negative distance marks it as personal.
                            String from = (feed.distance > 0.0) ? Events.VideoFrom.EXPLORE_LOCAL_NEARBY.toString() : Events.VideoFrom.EXPLORE_LOCAL_NEARBY_PERSONAL.toString();
                            ActivityJumpUtils.jumpFocuse(feed, ExploreNearbyFragment.this.getActivity(), from, ExploreNearbyFragment.this.rankName, -1, "local");
                            // Only type 1 feeds are recorded in WatchEventHelper before the jump.
                            if (feed.type == 1) {
                                WatchEventHelper.getInstance().setFeed(feed);
                            }
                            break;
                    }
                }
            };

            // Picks the first city whose title appears in province plus city, so a location string
            // "ProvinceCity" matches a city titled "City"; list order decides ties.
            List<CityIconManager.CityIconBean> cities = CityIconManager.getInstance().getCities();
            String location = Location.getProvince() + Location.getCity();
            for (CityIconManager.CityIconBean city : cities) {
                if (city != null && location.contains(city.title)) {
                    selectedCity = city;
                    break;
                }
            }

            // With no direct match, an overseas location maps to the overseas entry and a Hong
            // Kong, Macau or Taiwan location to that entry; the overseas check is made first.
            if (selectedCity == null) {
                boolean isHKTW = HotOptionMenu.isHongKongOrTaiwan(location);
                if (HotOptionMenu.isForeignCountry(location)) {
                    selectedCity = CityIconManager.findOverseasCity(cities);
                } else if (isHKTW) {
                    selectedCity = CityIconManager.findHkMacauTaiwanCity(cities);
                }
            }

            adapter = new ExploreNearByAdapter(recyclerWrapper, getActivity(), cityIconListener, feedViewListener, category.rank_name, false);

            // Only onChanged sets dataChanged; the range callbacks just call super, so inserts or
            // removals alone never resume statistics through the layout manager.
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

            // Statistics stay paused from setup until onLayoutCompleted resumes them.
            adapter.pauseStatistic();

            // The loader is built with the gender read at construction and the category's red
            // packet setting.
            dataLoader = new ExploreNearbyDataLoader(gender, category.showRedPacket());

            int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.staggered_vertical_width);
            int horizontalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.staggered_horizontal_width);

            // The decoration is an inner class of the adapter and gets the layout manager's span
            // count of 2 to place its gaps.
            ExploreNearByAdapter.ItemDecoration itemDecoration = adapter.new ItemDecoration(horizontalDividerWidth, verticalDividerWidth, layoutManager.getSpanCount());
            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, itemDecoration);

            RecyclerView recyclerView = recyclerWrapper.getRecyclerView();
            // The top padding equals the vertical divider width; the other paddings are kept as
            // they are.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), verticalDividerWidth,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null && recyclerWrapper != null) {
            // Reports the items still on screen with the flag set to true as the fragment goes
            // away.
            adapter.reportVisibleItems(true, recyclerWrapper.getRecyclerView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list on resume scrolls to the top and starts a refresh with false; a list that
        // already has data is left as it is.
        if (adapter.getDataCount() == 0) {//没有数据
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            recyclerWrapper.pullRefresh(false);
        }
    }


    @Override
    public void setTabVisible(boolean visible) {
    }

    /**
     * Scrolls to the top first so the refresh is shown from the head of the list, then refreshes
     * with true.
     */
    @Override
    public void onTabRefresh() {
        if (recyclerWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            recyclerWrapper.pullRefresh(true);
        }
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        if (recyclerWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            // The selection flag is passed straight through as the refresh argument.
            recyclerWrapper.pullRefresh(isSelected);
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
    public void onTabHidden() {

    }

    /**
     * Created with the fragment instance, so it already exists when onViewCreated hands it to the
     * adapter.
     */
    private CityIconHorizonView.Listener cityIconListener = new CityIconHorizonView.Listener() {

        @Override
        public void onCityClick(CityIconManager.CityIconBean bean, View v) {
            if (bean != null) {
                // The bean's title is used for display and the event, and its name as the feed key
                // for the city feed screen.
                String cityName = bean.title;
                String cityCode = bean.name;
                EventAgentWrapper.onEvent(getActivity(), "local_city_enter", "city", cityName);
                Intent intent = new Intent(getActivity(), TwoColumnFeedActivity.class);
                intent.putExtra("feedName", cityCode);
                intent.putExtra("feedTitle", cityName);
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onAllCityClick(View v) {
            Intent intent = new Intent(getActivity(), AllCityActivity.class);
            // selectedCity is passed as it is and may be null.
            intent.putExtra("selectedCity", selectedCity);
            getActivity().startActivity(intent);
        }
    };

    /**
     * Shared between the adapter observer, which sets dataChanged, and the layout manager, which
     * reads and clears both flags.
     */
    boolean dataChanged = false;
    boolean firstLoad = true;

    @Override
    public void onFilterApplied(FilterParamBean filterParamBean) {
        if (filterParamBean != null) {
            // A gender of -1 means the filter left gender unchanged, and then nothing is reloaded;
            // other filter fields are ignored here.
            if (filterParamBean.gender != -1 && dataLoader != null) {
                dataLoader.setFeedType(filterParamBean.gender);
                onTabRefresh();
            }
        }
    }

    /**
     * Shows the snack bar again when the filter panel closes; onFilterChanged hides it while the
     * panel is open.
     */
    @Override
    public void onDismiss() {
        FragmentActivity  fragmentActivity = getActivity();
        if(fragmentActivity instanceof SnackBarBaseFragmentActivity){
            ((SnackBarBaseFragmentActivity)fragmentActivity).showSnakBar(true);
        }
    }

    @Override
    public void onFilterChanged() {
        FragmentActivity  fragmentActivity = getActivity();
        if(fragmentActivity instanceof SnackBarBaseFragmentActivity){
            ((SnackBarBaseFragmentActivity)fragmentActivity).showSnakBar(false);
        }
        // Opens the filter panel anchored to rootView with mode 1, and registers this fragment to
        // receive onFilterApplied and onDismiss.
        NearbyFilterManager.getInstance().showFilter(getContext(),rootView,1,this);
    }
}
