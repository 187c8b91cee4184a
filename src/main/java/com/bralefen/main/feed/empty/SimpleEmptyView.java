/*
 * Vertical, centred container that inflates a small layout with one text view and lets callers set
 * that text from a string resource.
 */
package com.bralefen.main.feed.empty;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

public class SimpleEmptyView extends LinearLayout {

    private TextView emptyTextView;

    public SimpleEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public SimpleEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because inflate attaches to this view, the returned root is this view, and the lookup
        // searches the inflated children.
        View emptyView = inflater.inflate(R.layout.view_simple_feed_empty, this);
        emptyTextView = emptyView.findViewById(R.id.tv_empty_text);
    }

    /**
     * Takes a string resource id, not literal text; the inflated layout must contain
     * tv_empty_text.
     */
    public void setEmptyText(@StringRes int resId) {
        emptyTextView.setText(resId);
    }
}
