/*
 * A bottom toolbar that inflates four buttons, gives them one shared click listener and hides one
 * pair of them depending on whether it is in received mode.
 */
package com.bralefen.p2pvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

public class P2PVideoPlayBottomView extends RelativeLayout {

    private View moreView;
    private View faceuView;
    private View giftView;
    private SimpleDraweeView presentGiftView;

    public P2PVideoPlayBottomView(Context context) {
        // Delegates so that both constructors share initViews.
        this(context, null);
    }

    public P2PVideoPlayBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View bottomView = inflate(context, R.layout.p2p_video_play_bottom_view, this);
        moreView = bottomView.findViewById(R.id.iv_p2p_live_bottom_more);
        faceuView = bottomView.findViewById(R.id.iv_p2p_live_bottom_faceu);
        giftView = bottomView.findViewById(R.id.btn_gift);
        presentGiftView = (SimpleDraweeView) findViewById(R.id.btn_present_gift);
    }

    /**
     * The same listener serves all four buttons, so it has to tell them apart by view id; views
     * missing from the layout are skipped.
     */
    public void setItemClickListener(OnClickListener clickListener) {
        bindClick(moreView, clickListener);
        bindClick(faceuView, clickListener);
        bindClick(giftView, clickListener);
        bindClick(presentGiftView, clickListener);
    }

    private void bindClick(View view, OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * 初始化显示
     */
    public void setMode(boolean isReceivedMode) {
        // Received mode hides the gift and present-gift buttons, and the other mode hides the more
        // and face-effect buttons. Nothing here makes a view visible again, so a later call with
        // the other value leaves all four hidden.
        if (isReceivedMode) {
            if (giftView != null) {
                giftView.setVisibility(GONE);
            }
            if (presentGiftView != null) {
                presentGiftView.setVisibility(GONE);
            }
        } else {
            if (moreView != null) {
                moreView.setVisibility(GONE);
            }
            if (faceuView != null) {
                faceuView.setVisibility(GONE);
            }
        }
    }
}
