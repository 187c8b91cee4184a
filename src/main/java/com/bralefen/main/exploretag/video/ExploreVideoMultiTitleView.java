/*
 * A clickable title row that inflates its own layout, shows the bound item's title and passes
 * clicks to a Listener together with the bound item. Every constructor runs init, so the text view
 * and click handler exist however the view is built.
 */
package com.bralefen.main.exploretag.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class ExploreVideoMultiTitleView extends RelativeLayout{
    private ExploreVideoFragItem item;

    private TextView titleText;

    private Listener listener;

    public ExploreVideoMultiTitleView(Context context) {
        super(context);
        init(context);
    }

    public ExploreVideoMultiTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExploreVideoMultiTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_explore_video_multi_title, this);
        titleText = (TextView) findViewById(R.id.title_text);
        // The whole row takes the click, and v is this view, which the host uses to find the row's
        // index.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener are ignored, and a click before bindItem passes a null
                // item.
                if (null != listener) {
                    listener.onTitleClick(v, item);
                }
            }
        });
    }

    public void bindItem(ExploreVideoFragItem item) {
        this.item = item;
        // Requires a non-null item, since its title is read at once.
        titleText.setText(item.getTitle());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked view and the item bound at click time.
     */
    public static interface Listener {
        void onTitleClick(View view, ExploreVideoFragItem item);
    }

}
