package com.bralefen.detail.gift.views.gifttop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.bean.AuchorBean;

/**
 * The strip above the gift panel that shows the selected gift's title (titleView). It keeps the
 * room (anchor uid, feed id) and the user the panel sends for, and where title results go.
 */
public class GiftTopContainerView extends FrameLayout {

    public GiftDescView titleView;

    private String anchorUid;
    private String feedId;
    private AuchorBean anchor;
    private GiftTitleManager.OnGiftTitleInfoListener titleInfoListener;

    public GiftTopContainerView(Context context) {
        this(context, null);
    }

    public GiftTopContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new GiftDescView(context);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setH5Param(String anchorUid, String feedId) {
        this.anchorUid = anchorUid;
        this.feedId = feedId;
    }

    public void setGiftTitleInfoListener(GiftTitleManager.OnGiftTitleInfoListener listener) {
        titleInfoListener = listener;
    }

    public void updateAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    /**
     * Hides the title and drops a title request still running.
     */
    public void reset() {
        GiftTitleManager.getInstance().cancelRequest();
        titleView.reset();
    }

    public void clear() {
        reset();
        anchor = null;
    }
}
