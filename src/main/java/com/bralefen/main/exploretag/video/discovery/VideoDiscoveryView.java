/*
 * Draws one topic row: a clickable header with the topic name and video count, then a horizontal
 * strip of preview images and, for longer lists, a trailing more tile. bind fills the row from a
 * topic and rebuilds the strip each time. It caches the topic and its relate ids so the click
 * handlers can report them to the listener. The header and the more tile both call onMoreClick,
 * while each preview calls onFeedClick with its index into the relate id list.
 */
package com.bralefen.main.exploretag.video.discovery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDiscoveryView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView countView;
    private int itemWidth;
    private int itemHeight;
    private LinearLayout feedContainer;
    private Listener listener;
    private VideoDiscoveryTopic topic;
    private List<String> feedRelateIds;
    private View headerView;

    public VideoDiscoveryView(Context context) {
        super(context);
        init(context);
    }

    public VideoDiscoveryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoDiscoveryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_discovery_view, this);
        headerView = findViewById(R.id.topic_header);
        headerView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.topic_title);
        countView = (TextView) findViewById(R.id.topic_video_count);
        feedContainer = (LinearLayout) findViewById(R.id.video_item_container);
        // Sizes the previews so about three and a half fit across the screen at a 3:4
        // width-to-height ratio; e.g. a 1080 px screen gives 1080 / 3.5 = 308 px wide and 308 * 4
        // / 3 = 410 px tall after integer division.
        itemWidth = (int) (DisplayUtils.getScreenWidth() / 3.5f);
        itemHeight = itemWidth * 4 / 3;
    }

    public void bind(VideoDiscoveryTopic topic) {
        // A null topic leaves the view showing whatever it was bound to before.
        if (topic == null) {
            return;
        }
        this.topic = topic;
        // One id is collected per feed, in feed order and including null ids, so a preview's index
        // i also points at its id in this list.
        feedRelateIds = collectRelateIds(topic);
        titleView.setText(topic.topic);
        countView.setText(String.valueOf(topic.topicCount));
        // Clearing first is needed because recycled views are bound again with another topic;
        // without it, previews from the previous topic would remain.
        feedContainer.removeAllViews();
        if (!topic.hasFeeds()) {
            return;
        }
        List<VideoDiscoveryFeed> list = topic.topicFeeds;
        int len = list.size();
        SimpleDraweeView imageView;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < len; i++) {
            VideoDiscoveryFeed feed = list.get(i);
            imageView = (SimpleDraweeView) layoutInflater.inflate(R.layout.video_discovery_item_view, null);
            feedContainer.addView(imageView, new ViewGroup.LayoutParams(itemWidth, itemHeight));
            // The animated image is preferred; the still image is used only when anim is empty.
            String uri = TextUtils.isEmpty(feed.anim) ? feed.image : feed.anim;
            FrescoImageLoader.getInstance().loadImage(imageView, uri);

            // The handler reads the feedRelateIds field at click time, so it sees the list of
            // whichever topic is bound then.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onFeedClick(v,position,feedRelateIds);
                    }
                }
            });
        }

        // The more tile is appended only when there are more than three previews.
        if (len > 3) {
            View more = LayoutInflater.from(getContext()).inflate(R.layout.video_discovery_more_video, feedContainer, false);
            feedContainer.addView(more);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(listener!=null){
                       listener.onMoreClick(v,topic);
                   }
                }
            });
        }
    }

    private List<String> collectRelateIds(VideoDiscoveryTopic topic) {
        List<String> relateIds = new ArrayList<>();
        if (topic==null || !topic.hasFeeds()){
            return relateIds;
        }
        for (VideoDiscoveryFeed feed : topic.topicFeeds) {
            relateIds.add(feed.relateid);
        }
        return relateIds;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Before the first bind the topic field is still null and is passed on as is; the
            // fragment's listener ignores a null topic.
            case R.id.topic_header:
                if (listener!=null){
                    listener.onMoreClick(v,topic);
                }
                break;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Extends the banner listener, so a single object can serve both the card row and the topic
     * rows in the adapter.
     */
    public interface Listener extends ActivityView.Listener {

        void onFeedClick(View v, int pos, List<String> relateids);

        void onMoreClick(View v, VideoDiscoveryTopic topic);

    }
}
