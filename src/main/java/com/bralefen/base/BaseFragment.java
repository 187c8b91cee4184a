/*
 * Fragment base that tracks view validity and destruction, exposes the attached Activity as its
 * context, and implements lazy loading. onLazyInitView runs when the fragment is visible and
 * either has not loaded since its view was last created or a forced reload was requested.
 * Visibility comes from setUserVisibleHint for pager pages and from onHiddenChanged for show and
 * hide, both routed to onVisible and onInvisible. It wraps a LoadingManager for loading, empty and
 * retry views, with this fragment as the default retry callback.
 */
package com.bralefen.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.utils.LivingLog;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class BaseFragment extends RxFragment implements LoadingManager.LoadingRetryCallback {
    public static final String TAG = "BaseFragment";

    private boolean mIsViewValid = false;

    private boolean mIsDestoryed = false;

    protected LoadingManager refresher;

    @NonNull
    private Activity _mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDestoryed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting here makes a recreated view load again; the lazyLoad call below still fires
        // only if the fragment is already marked visible.
        isFirstLoad = true;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        lazyLoad();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsViewValid = true;
        mContext = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored at attach so that getContext can return an Activity rather than a plain Context.
        _mActivity = (Activity) context;
    }

    @NonNull
    @Override
    public Activity getContext() {
        return _mActivity;
    }

    @Override
    public void onDestroyView() {
        mIsViewValid = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mIsDestoryed = true;
        super.onDestroy();
        // mContext is set only in onActivityCreated and nulled here, so it is null before
        // onActivityCreated and after onDestroy.
        mContext = null;
    }

    protected boolean isViewValid() {
        return mIsViewValid;
    }

    public boolean isDestoryed() {
        return mIsDestoryed;
    }

    /**
     * True once the view is gone or the fragment is destroyed, so late callbacks touch no views.
     */
    protected boolean isFragmentInvalid() {
        return !isViewValid() || isDestoryed();
    }

    /**
     * This form uses the fragment's own onRetry, which only logs unless a subclass overrides it.
     */
    protected void setLoading(ViewGroup contentView) {
        refresher = new LoadingManager(contentView, this);
    }

    protected void setLoading(ViewGroup contentView, LoadingManager.LoadingRetryCallback callback) {
        // Passes type 0 as the default LoadingManager type.
        setLoading(contentView, callback, 0);
    }

    protected void setLoading(ViewGroup contentView, LoadingManager.LoadingRetryCallback callback, int type) {
        refresher = new LoadingManager(contentView, callback, type);
    }

    /**
     * 自定义空view时调用
     * 
     * @param contentView
     *            根view
     * @param emptyView
     *            空view
     */
    protected void setEmptyView(ViewGroup contentView, View emptyView) {
        // Both empty-view setters do nothing until one of the setLoading overloads has created
        // refresher.
        if (refresher == null)
            return;
        refresher.attachEmptyView(contentView, emptyView);
    }

    protected void setEmptyView(View emptyView) {
        if (refresher == null)
            return;
        refresher.setEmptyView(emptyView);
    }

    @Override
    public void onRetry() {
        LivingLog.writeLog(getTAG(), "onRetry");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    private boolean isFragmentVisible;

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    protected void onVisible() {
        isFragmentVisible = true;
        // Before the view exists, onCreateView runs the load instead.
        if (getView() != null) {
            lazyLoad();
        }
    }

    protected void onInvisible() {
        isFragmentVisible = false;
    }

    /**
     * 要实现延迟加载Fragment内容
     */
    protected void onLazyInitView() {}

    private boolean isFirstLoad = true;

    private boolean forceLoad = false;

    protected void lazyLoad() {
        // Example: the first time the fragment becomes visible after view creation, it loads and
        // clears isFirstLoad. Hiding and showing again skips the load. Calling setForceLoad(true)
        // and then showing loads once more and resets forceLoad.
        if (isFragmentVisible && (forceLoad || isFirstLoad)) {

            forceLoad = false;

            isFirstLoad = false;

            onLazyInitView();
        }
    }

    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    protected String getTAG() {
        return TAG;
    }

    @Nullable
    protected Context mContext;

    /**
     * The base returns the literal Undefined; subclasses override it to supply their own label.
     */
    public String getTitle() {
        return "Undefined";
    }
}
