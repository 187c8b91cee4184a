package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A view made from its layout: the layout of getLayoutId is inflated into it, then its views are
 * looked up in initViews (initView in the subclasses that use that name). A view made in code does
 * that in its constructor; one inflated from a layout does it in onFinishInflate, after its own
 * fields are set.
 */
public abstract class CustomBaseView extends FrameLayout {

    public CustomBaseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    public CustomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
        initView();
    }

    protected void initView() {
    }
}
