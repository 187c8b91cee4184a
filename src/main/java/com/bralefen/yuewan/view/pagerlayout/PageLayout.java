package com.bralefen.yuewan.view.pagerlayout;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * State page laid over a content view: it takes the content's place in its parent and shows the
 * content, a loading view or an error view that retries on click.
 */
public class PageLayout extends FrameLayout {

    private View mContent;
    private View mLoading;
    private View mError;
    private OnStateListener mOnStateListener;

    public PageLayout(Context context) {
        super(context);
    }

    public void setOnStateChangeListener(OnStateListener listener) {
        mOnStateListener = listener;
    }

    public void showLoading() {
        show(mLoading);
        if (mOnStateListener != null) {
            mOnStateListener.showLoading();
        }
    }

    public void showError() {
        show(mError);
    }

    public void hide() {
        show(mContent);
        if (mOnStateListener != null) {
            mOnStateListener.hide();
        }
    }

    private void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == shown ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

    public interface OnStateListener {
        void showLoading();

        void hide();
    }

    public static class Builder {
        private final Context mContext;
        private final PageLayout mPageLayout;
        private OnRetryClickListener mOnRetryClickListener;

        public Builder(Context context) {
            mContext = context;
            mPageLayout = new PageLayout(context);
        }

        /** The target is the content view, or an activity whose content view is used. */
        public Builder initPage(Object target) {
            View content;
            if (target instanceof Activity) {
                content = ((ViewGroup) ((Activity) target).findViewById(android.R.id.content)).getChildAt(0);
            } else {
                content = (View) target;
            }
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(content);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                parent.removeView(content);
                parent.addView(mPageLayout, index, params);
            }
            mPageLayout.mContent = content;
            mPageLayout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return this;
        }

        public Builder setLoading(View loading) {
            mPageLayout.mLoading = loading;
            mPageLayout.addView(loading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return this;
        }

        public Builder setOnRetryListener(OnRetryClickListener listener) {
            mOnRetryClickListener = listener;
            return this;
        }

        public PageLayout create() {
            TextView error = new TextView(mContext);
            error.setGravity(Gravity.CENTER);
            error.setText(R.string.bad_network_retry);
            error.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPageLayout.showLoading();
                    if (mOnRetryClickListener != null) {
                        mOnRetryClickListener.onRetry();
                    }
                }
            });
            mPageLayout.mError = error;
            mPageLayout.addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPageLayout.hide();
            return mPageLayout;
        }
    }
}
