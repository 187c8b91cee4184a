package com.bralefen.yuewan.view.pagerlayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps a page's content view in place and lays a loading view or a tap-to-retry error view over
 * it. A new page starts loading; hide() shows the content.
 */
public class PageLayout extends FrameLayout {

    private View mLoading;
    private TextView mError;
    private OnRetryClickListener mRetryListener;
    private OnStateListener mStateListener;

    public PageLayout(Context context) {
        super(context);
    }

    public void showLoading() {
        mError.setVisibility(GONE);
        if (mLoading != null) {
            mLoading.setVisibility(VISIBLE);
        }
        if (mStateListener != null) {
            mStateListener.showLoading();
        }
    }

    public void showError() {
        if (mLoading != null) {
            mLoading.setVisibility(GONE);
        }
        mError.setVisibility(VISIBLE);
    }

    public void hide() {
        if (mLoading != null) {
            mLoading.setVisibility(GONE);
        }
        mError.setVisibility(GONE);
        if (mStateListener != null) {
            mStateListener.hide();
        }
    }

    public void setOnStateChangeListener(OnStateListener listener) {
        mStateListener = listener;
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

    public interface OnStateListener {
        void showLoading();

        void hide();
    }

    public static class Builder {
        private final PageLayout mPage;

        public Builder(Context context) {
            mPage = new PageLayout(context);
            mPage.mError = new TextView(context);
            mPage.mError.setText("加载失败，点击重试");
            mPage.mError.setTextColor(Color.DKGRAY);
            mPage.mError.setBackgroundColor(Color.WHITE);
            mPage.mError.setGravity(Gravity.CENTER);
            mPage.mError.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPage.mRetryListener != null) {
                        mPage.showLoading();
                        mPage.mRetryListener.onRetry();
                    }
                }
            });
        }

        /** target is the content view: the page takes its place and its layout params. */
        public Builder initPage(Object target) {
            View content = (View) target;
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(content);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                parent.removeView(content);
                parent.addView(mPage, index, params);
            }
            mPage.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return this;
        }

        public Builder setLoading(View loading) {
            mPage.mLoading = loading;
            return this;
        }

        public Builder setOnRetryListener(OnRetryClickListener listener) {
            mPage.mRetryListener = listener;
            return this;
        }

        public PageLayout create() {
            if (mPage.mLoading != null) {
                mPage.addView(mPage.mLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            mPage.addView(mPage.mError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPage.showLoading();
            return mPage;
        }
    }
}
