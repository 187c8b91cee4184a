/*
 * Shows every configured city in a three-column grid, grouped under headers for the current
 * location, hot cities and the rest, and records the city the user taps. onCreate splits the
 * shared city list into those groups. GridAdapter flattens them into one list of header strings
 * and city beans, and the span lookup and ItemDecoration lay that list out. A tap on a grid cell
 * stores the city as JSON in preferences, posts a ChangeCityIconBean on the event bus and closes
 * the screen, while onCityClick opens a two-column feed for the city instead.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.nearby.CityIconManager.CityIconBean;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.twocoloum.TwoColumnFeedActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllCityActivity extends BaseActivity implements CityIconGridView.Listener {
    public static final int NO_ID = Integer.MIN_VALUE;
    private static final int itemWidth = DisplayUtils.getScreenWidth() / 4;
    private TopBarView topBar;
    private CityIconBean currentCity;
    private GridView gridView;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_city);
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.exploretag_all_areas));
        inflater = LayoutInflater.from(this);
        // The current city comes from the device location, matched against the configured cities
        // by CityIconManager. It stays null when nothing matches, and then no current-location
        // section is shown.
        if (getIntent() != null) {
            currentCity = getCurrentCity();
        }
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager lm = new GridLayoutManager(this, 3);
        List<CityIconBean> allCities = CityIconManager.getInstance().getCities();
        // The list is copied because the loop below removes entries, and the list returned by
        // CityIconManager is its shared one.
        List<CityIconBean> cities = new ArrayList<>(allCities);

        List<CityIconBean> hotCities = new ArrayList<>();
        Iterator<CityIconBean> cityIterator = cities.iterator();
        while(cityIterator.hasNext()){
            CityIconBean city = cityIterator.next();
            // The current city is dropped by name before the hot check, so it appears only once,
            // under the current-location header, even when it is flagged hot.
            if(currentCity!=null && currentCity.name!=null && currentCity.name.equals(city.name)){
                cityIterator.remove();
                continue;
            }
            if (city.is_hot) {
                hotCities.add(city);
                cityIterator.remove();
            }
        }

        GridAdapter adapter = new GridAdapter(currentCity, hotCities, cities);
        // Headers span all 3 columns, so every header starts a new row and the first city after it
        // always lands in column 0.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1)//title
                    return 3;
                return 1;
            }
        });
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new ItemDecoration(adapter, lm));
    }

    /**
     * Joins province and city into one string, and findCityByName then matches any configured
     * title contained in that string.
     */
    private CityIconBean getCurrentCity() {
        String fullName = Location.getProvince() + Location.getCity();
        return CityIconManager.getInstance().findCityByName(fullName);
    }

    /**
     * Logs the same local_city_enter event as the grid click, then opens the two-column feed with
     * the city's name as the feed key and its title for display.
     */
    @Override
    public void onCityClick(CityIconBean city, View view) {

        String title = city.title;
        String name = city.name;
        EventAgentWrapper.onEvent(this, "local_city_enter",
                "city", title);

        Intent intent = new Intent(this, TwoColumnFeedActivity.class);
        intent.putExtra("feedName", name);
        intent.putExtra("feedTitle", title);
        startActivity(intent);

    }

    /**
     * Adapter over one flat list in which String entries are section headers and CityIconBean
     * entries are cities. The view type is decided per position from the entry's class.
     */
    class GridAdapter extends RecyclerView.Adapter {
        private CityIconBean currentCity;
        private List<CityIconBean> hotCities = new ArrayList<>();
        private List<CityIconBean> otherCities = new ArrayList<>();
        private List items = new ArrayList<>();
        public static final int VIEW_TYPE_TITLE = 1;
        public static final int VIEW_TYPE_CITY = 2;

        public GridAdapter(CityIconBean currentCity, List<CityIconBean> hotCities, List<CityIconBean> otherCities) {
            this.currentCity = currentCity;
            this.hotCities = hotCities;
            this.otherCities = otherCities;
            // Each section is added only if it has content, with its header first. For example, a
            // current city, 2 hot cities and 5 other cities give 10 items: header, current,
            // header, 2 hot, header, 5 others.
            if (currentCity != null) {
                items.add(StringUtils.getString(R.string.exploretag_cur_location));
                items.add(currentCity);
            }
            if (hotCities != null && hotCities.size() > 0) {
                items.add(StringUtils.getString(R.string.exploretag_hot_areas));
                items.addAll(hotCities);
            }
            if (otherCities != null && otherCities.size() > 0) {
                items.add(StringUtils.getString(R.string.exploretag_other_areas));
                items.addAll(otherCities);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((FeedViewHolder) holder, position);
        }


        public FeedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_TITLE:
                    view = LayoutInflater.from(AllCityActivity.this).inflate(R.layout.city_title, parent, false);
                    break;
                case VIEW_TYPE_CITY:
                    view = LayoutInflater.from(AllCityActivity.this).inflate(R.layout.city_grid_view, parent, false);
                    // Only city cells are clickable, and the listener reads the city from the
                    // view's tag set in bindItemViewHolder.
                    view.setOnClickListener(itemClickListener);
                    break;
            }
            return new FeedViewHolder(view);
        }

        public void bindItemViewHolder(FeedViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_TITLE:
                    TextView tv = (TextView) holder.itemView;
                    String title = (String) items.get(position);
                    tv.setText(title);
                    break;
                case VIEW_TYPE_CITY:
                    RelativeLayout root = (RelativeLayout) holder.itemView;
                    TextView text = (TextView) root.findViewById(R.id.city_text);
                    ImageView icon = (ImageView) root.findViewById(R.id.location_gps_icon);
                    CityIconBean city = (CityIconBean) items.get(position);
                    // The tag is how itemClickListener finds which city a recycled cell currently
                    // shows.
                    root.setTag(city);
                    text.setText(city.title);

                    // This is an identity comparison. The current-location entry is the very
                    // object passed to the adapter, and same-named entries were removed from the
                    // other lists, so only that cell shows the GPS marker.
                    if (city == currentCity)
                        icon.setVisibility(View.VISIBLE);
                    else
                        icon.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof String)
                return VIEW_TYPE_TITLE;
            else
                return VIEW_TYPE_CITY;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityIconBean city = (CityIconBean) v.getTag();
                if (city != null) {
                    String title = city.title;
                    String name = city.name;
                    EventAgentWrapper.onEvent(AllCityActivity.this, "local_city_enter",
                            "city", title);
                    // The choice is saved before anyone is notified. The city's map is serialized
                    // to JSON and stored under SELECT_CITY_PREFERENCE_KEY with the selected flag
                    // set, then the bus event lets listeners switch city, and then the activity
                    // closes.
                    String cityMap = JSONUtils.toJson(city.toMap());
                    PreferenceManager.setCitySelected(true);
                    PreferenceManager.putString(CityIconBean.SELECT_CITY_PREFERENCE_KEY, cityMap);
                    EventBusManager.getInstance().getEventBus().post(new ChangeCityIconBean(city));
                    AllCityActivity.this.finish();
                }
            }
        };
    }

    /**
     * Event posted on the shared event bus when a city is picked in the grid, carrying the chosen
     * city.
     */
    public static class ChangeCityIconBean{
        public ChangeCityIconBean(CityIconBean city) {
            this.city = city;
        }

        public CityIconBean city;
    }

    /**
     * Adds horizontal gaps to city cells only, with the size chosen by the cell's column.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {
        private GridAdapter adapter;
        GridLayoutManager layoutManager;

        public ItemDecoration(GridAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (adapter.getItemViewType(position) == GridAdapter.VIEW_TYPE_CITY) {
                // The column comes from the span lookup, which counts each header as a full row.
                int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, layoutManager.getSpanCount());
                if (spanIndex == 0) {
                    // Each column gives up 14dp in total: column 0 takes 14dp on the right, column
                    // 1 takes 7dp on each side and column 2 takes 14dp on the left. All three
                    // cells therefore keep equal width, and both gaps between them are 21dp.
                    outRect.right = DisplayUtils.dip2px(14);
                } else if (spanIndex == 1) {
                    outRect.left = outRect.right = DisplayUtils.dip2px(7);
                } else if (spanIndex == 2) {
                    outRect.left = DisplayUtils.dip2px(14);
                }
            }
        }
    }
}
