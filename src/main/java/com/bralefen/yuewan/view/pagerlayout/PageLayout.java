package com.bralefen.yuewan.view.pagerlayout;

<<<<<<< HEAD
import android.app.Activity;
import android.content.Context;
=======
import android.content.Context;
import android.graphics.Color;
>>>>>>> start
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

<<<<<<< HEAD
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
=======
/**
 * Wraps a page's content view in place and lays a loading view or a tap-to-retry error view over
 * it. A new page starts loading; hide() shows the content.
 */
public class PageLayout extends FrameLayout {

    private View mLoading;
    private TextView mError;
    private OnRetryClickListener mRetryListener;
    private OnStateListener mStateListener;
>>>>>>> start

    public PageLayout(Context context) {
        super(context);
    }

<<<<<<< HEAD
    public void setOnStateChangeListener(OnStateListener listener) {
        mOnStateListener = listener;
    }

    public void showLoading() {
        show(mLoading);
        if (mOnStateListener != null) {
            mOnStateListener.showLoading();
=======
    public void showLoading() {
        mError.setVisibility(GONE);
        if (mLoading != null) {
            mLoading.setVisibility(VISIBLE);
        }
        if (mStateListener != null) {
            mStateListener.showLoading();
>>>>>>> start
        }
    }

    public void showError() {
<<<<<<< HEAD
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
=======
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
>>>>>>> start
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

    public interface OnStateListener {
        void showLoading();

        void hide();
    }

    public static class Builder {
<<<<<<< HEAD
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
=======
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
>>>>>>> start
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(content);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                parent.removeView(content);
<<<<<<< HEAD
                parent.addView(mPageLayout, index, params);
            }
            mPageLayout.mContent = content;
            mPageLayout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
=======
                parent.addView(mPage, index, params);
            }
            mPage.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
>>>>>>> start
            return this;
        }

        public Builder setLoading(View loading) {
<<<<<<< HEAD
            mPageLayout.mLoading = loading;
            mPageLayout.addView(loading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
=======
            mPage.mLoading = loading;
>>>>>>> start
            return this;
        }

        public Builder setOnRetryListener(OnRetryClickListener listener) {
<<<<<<< HEAD
            mOnRetryClickListener = listener;
=======
            mPage.mRetryListener = listener;
>>>>>>> start
            return this;
        }

        public PageLayout create() {
<<<<<<< HEAD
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
=======
            if (mPage.mLoading != null) {
                mPage.addView(mPage.mLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            mPage.addView(mPage.mError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPage.showLoading();
            return mPage;
>>>>>>> start
        }
    }
}
