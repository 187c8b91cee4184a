/*
 * Sets up the follow page's top bar on top of TopBarView and routes its taps to a
 * FeedTopBarListener. initInternal hides the left button and both right-hand views, colours the
 * title black on a white background, and attaches the handlers. The title's onDoubleClick callback
 * calls onFollowClick, and a tap on the right image calls onFilterClick; each is skipped while no
 * listener is set. setRightText and setRightClickListener let a caller reveal and wire the right
 * text view apart from that listener.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.DoubleClickListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

/**
 * 关注页的TopBar
 */
public class FeedTopBar extends TopBarView {
    private FeedTopBarListener listener;

    public FeedTopBar(Context context) {
        super(context);
    }

    public FeedTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hook from TopBarView; leftButton, mRight, mRightImage and titleView are all dereferenced
     * without null checks, so they must already exist when this runs.
     */
    @Override
    protected void initInternal() {
        leftButton.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);
        mRightImage.setVisibility(View.GONE);
        // The filter icon and its click handler are set up, but the view stays hidden until a
        // caller makes mRightImage visible.
        mRightImage.setImageResource(R.drawable.nearby_filter_selector);
        titleView.setTextColor(getResources().getColor(R.color.black));
        this.setBackgroundColor(getResources().getColor(R.color.white));
        mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFilterClick(v);
            }
        });
        titleView.setText(StringUtils.getString(R.string.follow));
        titleView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (listener != null) listener.onFollowClick(v);
            }
        });
        // Forces the whole bar visible at the end of setup, overriding any visibility set earlier.
        FeedTopBar.this.setVisibility(View.VISIBLE);
    }

    public void setFeedTopBarListener(FeedTopBarListener listener) {
        this.listener = listener;
    }

    /**
     * The only member here that makes mRight visible again after initInternal hid it.
     */
    public void setRightText(String text) {
        mRight.setText(text);
        mRight.setVisibility(View.VISIBLE);
    }

    /**
     * Only attaches the click handler; the view stays hidden until setRightText is called.
     */
    public void setRightClickListener(OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }

    public interface FeedTopBarListener {
        void onFilterClick(View v);
        void onFollowClick(View v);
    }
}
