/*
 * Shows a placeholder feed entry whose body is only a text message, placed between the same header
 * and footer the other linear views use. updateFeed stores the feed, binds header and footer, then
 * picks the message. A forward whose original was deleted gets the deleted notice, and a real type
 * of 2 gets the playback notice. getFeed and getFocusFeed both return the feed stored by the last
 * updateFeed, and setListener passes one combined listener to header and footer.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.linear.component.LinearShowConfig;
import com.bralefen.main.feed.linear.component.footer.LinearFooterView;
import com.bralefen.main.feed.linear.component.header.LinearHeaderView;
import com.bralefen.utils.StringUtils;

public class LinearOriginDeleteView extends LinearLayout implements FocusFeedUpdateInterface {

    private LinearHeaderView headerView;
    private TextView textView;
    private LinearFooterView footerView;

    private Listener listener;
    private BaseFocusFeed focusFeed;

    public LinearOriginDeleteView(Context context) {
        super(context);
        initView(context);
    }

    public LinearOriginDeleteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearOriginDeleteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_origin_delete_view, this);
        textView = findViewById(R.id.text_view);
        headerView = findViewById(R.id.header_view);
        footerView = findViewById(R.id.footer_view);
    }

    /**
     * A null feedState leaves both flags false. The deleted-original check comes first, so a
     * forward whose original is gone shows the deleted notice even when its real type is 2.
     */
    @Override
    public void updateFeed(BaseFocusFeed feed, LinearFeedState feedState, LinearShowConfig config, int position) {
        focusFeed = feed;
        boolean headerVisible = false;
        boolean footerVisible = false;
        if (feedState != null) {
            headerVisible = feedState.headerVisible;
            footerVisible = feedState.footerVisible;
        }
        headerView.bind(feed, headerVisible, footerVisible, config);
        footerView.bindFeed(feed, position);
        if (feed.isForwardAndOriginDeleted()) {
            textView.setText(StringUtils.getString(R.string.feed_delete_this_dynamic, new Object[0]));
        } else if (feed.getRealType() == 2){
            // replay whose playback is still being generated
            textView.setText(StringUtils.getString(R.string.creating_playback, new Object[0]));
        }
    }

    @Override
    public BaseFeed getFeed() {
        return getFocusFeed();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        footerView.setListener(listener);
    }

    @Override
    public LinearFeedState getFeedState() {
        // Built fresh from the header's two title expansion flags on each call.
        return new LinearFeedState(headerView.isTitleExpanded(), headerView.isForwardTitleExpanded());
    }

    /**
     * Combines the footer and header callbacks so that one object can serve both children.
     */
    public interface Listener extends LinearFooterView.Listener, LinearHeaderView.Listener {
    }

    /**
     * Returns null until updateFeed has run at least once.
     */
    public BaseFocusFeed getFocusFeed() {
        return focusFeed;
    }
}
