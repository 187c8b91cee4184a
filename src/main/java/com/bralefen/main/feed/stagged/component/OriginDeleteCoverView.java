/*
 * Grey square cover whose height is forced to its width, with an operation view that is shown only
 * for some feeds and reports taps through CoverView.Listener. setUid must come before bindFeed,
 * since visibility is decided from the uid at bind time and is not recomputed when the uid changes
 * later.
 */
package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

public class OriginDeleteCoverView extends RelativeLayout {
    private BaseFeed feed;
    private View operationView;

    private String uid;

    private CoverView.Listener listener;

    public OriginDeleteCoverView(Context context) {
        super(context);
        initView(context);
    }

    public OriginDeleteCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OriginDeleteCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xffe5e5e5);

        LayoutInflater.from(context).inflate(R.layout.staggered_origin_delete_cover_view, this);
        operationView = findViewById(R.id.operation_view);

        operationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored feed, which is null if the view is tapped before any bind.
                if (listener != null) {
                    listener.onOperationClick(v, feed);
                }
            }
        });
    }

    public void bindFeed(BaseFeed feed) {
        if (feed == null) {
            return;
        }
        this.feed = feed;

        // Visible only when the feed is a BaseFocusFeed, isHis returns true for the stored uid,
        // and its type is not 1; every other case hides it.
        if (feed instanceof BaseFocusFeed && ((BaseFocusFeed)feed).isHis(uid) && feed.type != 1) {
            operationView.setVisibility(VISIBLE);
        } else {
            operationView.setVisibility(GONE);
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setListener(CoverView.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Uses the width size as an exact height, so a 540 px wide view is measured 540 px tall.
        int heightSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
