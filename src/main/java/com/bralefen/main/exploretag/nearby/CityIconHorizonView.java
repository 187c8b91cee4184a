/*
 * Shows a horizontally scrolling row of city tiles, with the selected city first, hot cities next
 * and the rest after. The row is capped at MAX_VISIBLE_CITIES tiles plus a trailing ALL_CITY tile.
 * showCities orders the list through sortCities, inflates one CityIconGridView per entry and
 * registers itself as each tile's listener. onCityClick then passes taps to this view's own
 * Listener, either as a city tap or as a tap on the ALL_CITY tile.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.main.exploretag.nearby.CityIconManager.CityIconBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CityIconHorizonView extends HorizontalScrollView implements CityIconGridView.Listener {
    public static final int MAX_VISIBLE_CITIES = 10;
    private static final int ITEM_WIDTH = DisplayUtils.dip2px(86);
    private static final int ITEM_HEIGHT = DisplayUtils.dip2px(96);
    private LinearLayout container;
    private Listener listener;

    public CityIconHorizonView(Context context) {
        super(context);
    }

    public CityIconHorizonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CityIconHorizonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.container);
    }

    public void showCities(List<CityIconBean> cities, @Nullable CityIconBean selectedCity) {
        // A null list returns early and leaves any tiles already shown in place, while any other
        // call rebuilds the row from scratch.
        if(cities == null)
            return;
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<CityIconBean> sortedCities = sortCities(cities, selectedCity);
        List<CityIconBean> displayCities = new ArrayList<>();
        // For example, 14 sorted cities show the first 10 plus ALL_CITY, which is 11 tiles, while
        // exactly 10 cities show all 10 with no extra tile.
        if(sortedCities.size() > MAX_VISIBLE_CITIES){
            displayCities.addAll(sortedCities.subList(0,MAX_VISIBLE_CITIES));
            displayCities.add(CityIconBean.ALL_CITY);
        }else {
            displayCities.addAll(sortedCities);
        }
       for(int i=0;i<displayCities.size();i++){
                CityIconBean city = displayCities.get(i);
                // This is an identity check, and it matches the front entry because sortCities
                // inserts selectedCity itself at the front of the list.
                boolean isCurrentCity = selectedCity == city;
                CityIconGridView view = (CityIconGridView) inflater.inflate(R.layout.city_icon_grid_view, this, false);
                view.bind(city, isCurrentCity);
                view.setListener(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
                // Only the first tile gets a 10dp left margin, which acts as leading space for the
                // row.
                if (i == 0) {
                    params.setMargins(DisplayUtils.dip2px(10), 0, 0, 0);
                }
                // When the list is not empty, the current city is already first after sorting, so
                // inserting it at index 0 keeps it at the start.
                if(isCurrentCity){
                    container.addView(view,0,params);
                }else {
                    container.addView(view,params);
                }
        }

    }

    /**
     * Builds a new ordered list. Hot cities move to the front in their original relative order,
     * then the current city is moved, or inserted if absent, ahead of them. Removal uses
     * CityIconBean.equals on title, name and icon, and a null or empty input is returned as is.
     */
    private List<CityIconBean> sortCities(List<CityIconBean> cities, @Nullable CityIconBean currentCity) {
        if(cities == null || cities.size() == 0)
            return cities;

        List<CityIconBean> sortedCities = new ArrayList<>();
        sortedCities.addAll(cities);

        List<CityIconBean> hotCities = new ArrayList<>();
        for(CityIconBean city : cities){
            if (city.is_hot) {
                hotCities.add(city);
            }
        }
        if (hotCities.size() > 0) {
            sortedCities.removeAll(hotCities);
            sortedCities.addAll(0, hotCities);
        }
        if(currentCity != null){
            sortedCities.remove(currentCity);
            sortedCities.add(0, currentCity);
        }
        return sortedCities;
    }

    @Override
    public void onCityClick(CityIconBean city, View view) {
        if(listener != null){
            if(city == CityIconBean.ALL_CITY){
                listener.onAllCityClick(view);
            }else {
                listener.onCityClick(city,view);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener extends CityIconGridView.Listener{
        void onAllCityClick(View view);
    }
}
