/*
 * Grid cell that shows an IDVideoFeed's image over a colour from StaggeredColors and reports taps
 * to a Listener. Each constructor inflates the layout and wires the click handler once. bindFeed
 * then swaps in the feed that later taps report. onMeasure sizes the inner container from the
 * width the parent offers.
 */
package com.bralefen.profile.works;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.IDVideoFeed;
import com.bralefen.main.feed.stagged.StaggeredColors;

public class PersonalIDVideoView extends RelativeLayout {
    private ViewGroup container;
    private SimpleDraweeView backgroundView;
    /**
     * Read at click time, so a tap reports whichever feed was bound last; it stays null until
     * bindFeed runs.
     */
    private IDVideoFeed feed;
    private Listener listener;

    public PersonalIDVideoView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalIDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalIDVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.personal_id_video_view, this);
        backgroundView = (SimpleDraweeView) findViewById(R.id.personal_id_video_bg);
        container = (ViewGroup) findViewById(R.id.container);

        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(feed, v);
                }
            }
        });
    }

    public void bindFeed(IDVideoFeed feed) {
        this.feed = feed;
        // A new colour is taken on every bind, so a reused cell can change colour; it fills the
        // view behind the image.
        int randomColor = StaggeredColors.nextColor();
        backgroundView.setBackgroundColor(randomColor);
        FrescoImageLoader.getInstance().loadImage(backgroundView, feed.image);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the item at a 3:4 aspect ratio
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Height is four thirds of the offered width using integer division, e.g. 300 px gives 400
        // and 301 gives 401.
        int height = size * 4 / 3;

        // The container's params are changed before super.onMeasure so its children are measured
        // at the new size in this same pass.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = size;
        params.height = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives the bound feed and the tapped image view.
     */
    public interface Listener {
        void onItemClick(IDVideoFeed feed, View view);
    }
}
