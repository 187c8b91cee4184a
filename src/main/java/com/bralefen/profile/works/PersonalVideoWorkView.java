/*
 * Grid cell for a VideoFeed: it loads the feed's image into a cover drawee over a StaggeredColors
 * colour. Taps on the cover send the bound feed to a Listener. initView finds the views and wires
 * the click handler once; bindFeed stores the feed and updates the cover on each reuse. onMeasure
 * keeps the container at a 3:4 shape.
 */
package com.bralefen.profile.works;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;

public class PersonalVideoWorkView extends RelativeLayout {
    private SimpleDraweeView backgroundView;
    private TextView idText;
    /**
     * Read at click time, so a tap reports the latest bound feed, or null before any bind.
     */
    private VideoFeed feed;
    private Listener listener;
    private ViewGroup container;

    public PersonalVideoWorkView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalVideoWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalVideoWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.personal_video_work_view, this);
        backgroundView = (SimpleDraweeView) findViewById(R.id.personal_work_video_bg);
        container = (ViewGroup) findViewById(R.id.container);

        // Nothing happens on a tap while no listener is set.
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(feed, v);
                }
            }
        });
        idText = (TextView) findViewById(R.id.id_text);
    }

    public void bindFeed(VideoFeed feed) {
        this.feed = feed;

        // The feed's image URL and a fresh colour both go to the same cover view on each bind.
        String url = feed.image;
        FrescoImageLoader.getInstance().loadImage(backgroundView, url);
        int randomColor = StaggeredColors.nextColor();
        backgroundView.setBackgroundColor(randomColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the item at a 3:4 aspect ratio
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division, e.g. a 210 px width gives a 280 px height.
        int height = size * 4 / 3;

        // Params are set before super.onMeasure so the container's children are measured at the
        // new size in this pass.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = size;
        params.height = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound video feed and the tapped cover view.
     */
    public interface Listener {
        void onItemClick(VideoFeed feed, View view);
    }
}
