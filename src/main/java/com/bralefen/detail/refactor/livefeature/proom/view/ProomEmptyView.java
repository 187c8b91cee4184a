/*
 * A RelativeLayout that shows an empty state. It inflates proom_empty_view and keeps its title,
 * message and icon views. Its methods set the message, hide the title, change the background, and
 * switch the content between a block pushed down from the top and a full-screen fill.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class ProomEmptyView extends RelativeLayout {

    /**
     * Root of the inflated layout; setTopMargin and setFullScreen rewrite its layout params.
     */
    private View contentView;

    public TextView titleView;

    private TextView messageView;
    private ImageView iconView;

    public ProomEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ProomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProomEmptyView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each constructor runs this. The content is inflated without a parent and added at
     * match-parent size, so by default it fills the view. The background starts as a color
     * resource, which setPanelColor can replace.
     */
    private void initView(Context context) {
        contentView = View.inflate(context, R.layout.proom_empty_view, null);
        setBackgroundResource(R.color.proom_empty_background);
        messageView = (TextView) contentView.findViewById(R.id.empty_message);
        iconView = (ImageView) contentView.findViewById(R.id.empty_icon);
        titleView = (TextView) contentView.findViewById(R.id.empty_title);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Shrinks the content to its own height and pushes it down. The value goes to setMargins
     * unchanged, so it acts as pixels even though the parameter is named dp. Nothing happens
     * before the content has layout params.
     */
    public void setTopMargin(int dp) {
        if (contentView != null) {
            LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0,dp,0,0);
                contentView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Undoes setTopMargin: match-parent in both directions and all margins cleared.
     */
    public void setFullScreen() {
        if (contentView != null) {
            LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0,0,0,0);
                contentView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setPanelColor(int color) {
        setBackgroundColor(color);
    }
}
