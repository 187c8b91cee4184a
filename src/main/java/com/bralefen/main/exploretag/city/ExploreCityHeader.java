/*
 * A vertical header that inflates its own layout, shows a city title and a banner strip of cards,
 * and reports taps on the location area to a registered listener. bindData fills the views and
 * keeps the city bean that onClick later hands to the listener, so the callback carries whatever
 * bean was last bound, or null if none was.
 */
package com.bralefen.main.exploretag.city;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

public class ExploreCityHeader extends LinearLayout implements View.OnClickListener {
    private ActivityView activityView;
    private LinearLayout locationContainer;
    private TextView locationName;
    private Listener listener;
    private CityIconManager.CityIconBean cityBean;
    public ExploreCityHeader(Context context) {
        super(context);
        init(context);
    }

    public ExploreCityHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExploreCityHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below must run after it.
        LayoutInflater.from(context).inflate(R.layout.explore_city_header_layout,this);
        activityView = findViewById(R.id.activity_view);
        locationContainer = findViewById(R.id.location_container);
        locationContainer.setOnClickListener(this);
        locationName = findViewById(R.id.location_name);
    }

    public void bindData(CityIconManager.CityIconBean cityBean , List<CardInfo> cards){
        // A null bean leaves the previous bean and title in place rather than clearing them.
        if (cityBean != null){
            this.cityBean = cityBean;
            locationName.setText(cityBean.title);
        }

        // A null or empty card list hides the banner view entirely instead of showing an empty
        // strip.
        if (cards == null || cards.size() == 0){
            activityView.setVisibility(GONE);
        }else{
            activityView.setVisibility(VISIBLE);
            activityView.setBanners(cards);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.location_container:
                if (listener != null) {
                    listener.onLocationClick(v, cityBean);
                }
        }
    }

    public interface Listener{
        void onLocationClick(View v, CityIconManager.CityIconBean cityBean);
    }
}
