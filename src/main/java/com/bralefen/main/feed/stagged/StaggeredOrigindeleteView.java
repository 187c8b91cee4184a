/*
 * A card for a forward whose original post was deleted, with an OriginDeleteCoverView above an
 * InfoView, both from one inflated layout. Both bind methods pass the feed to the info bar with
 * fixed modes 3 and 0 and to the cover; AdapterUtils binds through bindForwardFeed. The listener
 * and uid are set after creation.
 */
package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.main.feed.stagged.component.InfoView;
import com.bralefen.main.feed.stagged.component.OriginDeleteCoverView;

/**
 * Feed内容
 */
public class StaggeredOrigindeleteView extends LinearLayout {
    private InfoView infoView;
    private OriginDeleteCoverView coverView;

    public StaggeredOrigindeleteView(Context context) {
        super(context);
        initView(context);
    }

    public StaggeredOrigindeleteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StaggeredOrigindeleteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.staggered_origin_delete_view, this);

        coverView = (OriginDeleteCoverView) findViewById(R.id.origin_delete_cover_view);

        infoView = (InfoView) findViewById(R.id.origin_delete_info_view);
    }

    public void bindFeed(BaseFocusFeed feed) {
        this.infoView.bindFeed(feed, 3, 0);
        this.coverView.bindFeed(feed);
    }

    public void bindForwardFeed(ForwardFeed ff) {
        this.infoView.bindFeed(ff, 3, 0);
        this.coverView.bindFeed(ff);
    }

    /**
     * Passes the one listener to both children.
     */
    public void setListener(StaggeredViewListener listener) {
        this.infoView.setListener(listener);
        this.coverView.setListener(listener);
    }

    public void setUid(String uid) {
        // The uid reaches only the cover, not the info bar.
        coverView.setUid(uid);
    }
}
