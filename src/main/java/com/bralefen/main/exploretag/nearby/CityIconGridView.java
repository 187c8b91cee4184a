/*
 * A single city tile showing an icon, a title and a GPS marker, which reports taps to its Listener
 * together with the city it was last bound to. The child views are looked up in onFinishInflate,
 * so the tile must come from a layout that holds those ids before bind is called.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.exploretag.nearby.CityIconManager.CityIconBean;
import com.bralefen.main.feed.stagged.StaggeredColors;

public class CityIconGridView extends RelativeLayout implements View.OnClickListener{
    private Listener listener;
    private TextView titleView;
    private SimpleDraweeView iconView;
    private ImageView gpsIcon;
    private CityIconBean city;

    public CityIconGridView(Context context) {
        super(context);
    }

    public CityIconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityIconGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (SimpleDraweeView) findViewById(R.id.city_icon);
        titleView = (TextView) findViewById(R.id.city_title);
        gpsIcon = (ImageView) findViewById(R.id.gps_location);
        setOnClickListener(this);
    }

    /**
     * The ALL_CITY sentinel, matched by identity, gets the bundled city_more drawable. Any other
     * city loads its icon and takes the next colour from StaggeredColors as a backdrop, so colours
     * cycle from tile to tile.
     */
    public void bind(CityIconBean city, boolean isCurrentCity) {
        this.city = city;
        if (city == CityIconBean.ALL_CITY) {
            iconView.setImageResource(R.drawable.city_more);
        } else {
            FrescoImageLoader.getInstance().loadImage(iconView, city.icon);
            iconView.setBackgroundColor(StaggeredColors.nextColor());
        }
        titleView.setText(city.title);
        if(isCurrentCity){
            gpsIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the marker's space in the layout whether or not the marker is shown.
            gpsIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before setListener are ignored, and the city is null until bind has run.
        if(listener != null){
            listener.onCityClick(city,v);
        }
    }

    public interface Listener{
        void onCityClick(CityIconBean city, View view);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
