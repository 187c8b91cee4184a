/*
 * Grid cell for a LiveFeed that shows the author's picture in two drawees and a formatted watch
 * count. initView finds the views and makes the whole container tappable. bindFeed stores the
 * feed, loads both images and fills the count text. Taps hand the stored feed to a Listener, and
 * onMeasure keeps the container at a 3:4 shape.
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
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

public class PersonalLiveWorkView extends RelativeLayout {
    private ViewGroup container;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView coverView;
    private TextView watchCountText;
    /**
     * Read at click time; until bindFeed runs a tap reports null.
     */
    private LiveFeed feed;
    private Listener listener;

    public PersonalLiveWorkView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalLiveWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalLiveWorkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.personal_live_work, this);
        coverView = (SimpleDraweeView) findViewById(R.id.personal_work_live_bg);
        avatarView = (SimpleDraweeView) findViewById(R.id.personal_work_live_img);
        container = (ViewGroup) findViewById(R.id.container);
        watchCountText = (TextView) findViewById(R.id.watch_count_text);
        // The container, not a single image, takes the tap, so the reported view is the container.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(feed, v);
                }
            }
        });
    }

    public void bindFeed(LiveFeed feed) {
        this.feed = feed;
        FrescoImageLoader loader = FrescoImageLoader.getInstance();
        // Both drawees are loaded from feed.author.avatar; a null author makes this line throw.
        loader.loadImage(coverView, feed.author.avatar);
        loader.loadImage(avatarView, feed.author.avatar);

        // The watch count goes through NumberUtils.formatCount and becomes the single format
        // argument of the profile_watch_number string resource.
        String number = NumberUtils.formatCount(feed.watches);
        watchCountText.setText(StringUtils.getString(R.string.profile_watch_number, new Object[] { number }));
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the item at a 3:4 aspect ratio
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division, e.g. a 360 px width gives a 480 px height.
        int height = size * 4 / 3;

        // Setting the container's params before super.onMeasure lets its children be measured at
        // the new size in this same pass.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = size;
        params.height = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives the bound live feed and the tapped container.
     */
    public interface Listener {
        void onItemClick(LiveFeed feed, View view);
    }
}
