package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A view made from its layout: the layout of getLayoutId is inflated into it, then its views are
 * looked up in initViews (initView in the subclasses that use that name).
 */
public abstract class CustomBaseView extends FrameLayout {

    public CustomBaseView(Context context) {
        this(context, null);
    }

    public CustomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
        initView();
    }

    protected void initView() {
    }
}
