/*
 * Shows a load-error placeholder with a message, an icon and a refresh button, inflated from one
 * layout into this RelativeLayout. Callers set the message, hide the button, change the
 * background, or switch the error block between a wrap-content form below a top margin and a
 * full-size form. The refresh button is public, so callers attach its click handling themselves.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;

/**
 * 页面刷新扭
 * 
 */
public class ViewError extends RelativeLayout {
    public TextView refresh_btn;
    private View errorView;
    private TextView error_tv;
    private ImageView error_iv;

    public ViewError(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ViewError(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewError(Context context) {
        super(context);
        initView(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView(Context context) {

        // Inflated with this as parent but not attached. Because addView gets no params, the child
        // keeps the params generated from the layout's own attributes.
        View view = LayoutInflater.from(context).inflate(R.layout.I, this, false);
        errorView = view.findViewById(R.id.aF);
        setBackgroundResource(R.color.bi);
        error_tv = (TextView) errorView.findViewById(R.id.aH);
        error_iv = (ImageView) errorView.findViewById(R.id.aG);
        refresh_btn = (TextView) errorView.findViewById(R.id.cv);
        addView(view);
    }

    public void setErrorText(String text) {
        error_tv.setText(text);
    }

    public void hideRefreshBtn() {
        refresh_btn.setVisibility(View.GONE);
    }

    public void setWrapContent(int topMargin) {
        if (errorView != null) {
            // No instanceof check comes before this cast, so errorView's params must be margin
            // params. Null params pass the cast and are caught by the check below.
            MarginLayoutParams params = (MarginLayoutParams) errorView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.NO_GRAVITY;
            }
            if (params != null) {
                params.height = LayoutParams.WRAP_CONTENT;
                params.width = LayoutParams.MATCH_PARENT;
                params.setMargins(0, topMargin, 0, 0);
                // Setting the params again requests a layout, so the new size and margin take
                // effect.
                errorView.setLayoutParams(params);
            }
        }
    }

    /**
     * Reverses setWrapContent: the block gets full size and no margins, and it is centred
     * vertically when it has FrameLayout params.
     */
    public void setMatchParent() {
        if (errorView != null) {
            MarginLayoutParams params = (MarginLayoutParams) errorView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
            }
            if (params != null) {
                params.height = LayoutParams.MATCH_PARENT;
                params.width = LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                errorView.setLayoutParams(params);
            }
        }
    }

    /**
     * Replaces the colour resource set in initView for the whole view.
     */
    public void setErrorBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
