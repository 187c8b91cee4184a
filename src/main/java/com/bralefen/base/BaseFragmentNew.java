package com.bralefen.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.view.pagerlayout.PageLayout;

/**
 * Template fragment, as {@link BaseActivityNew} is for activities: subclasses supply the layout,
 * views and data. The view is made in this order: inflate, then initView once the view is the
 * fragment's own (subclasses may read getView() there); once the activity exists:
 * initData, state page setup, then loadingData.
 */
public abstract class BaseFragmentNew extends BaseFragment {

    protected View mView;
    protected PageLayout mStatePageLayout;
    protected LoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setCommonStatePager();
        loadingData();
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();

    /**
     * The loading and retry page is built only when a subclass returns a host view. Retry calls
     * loadingData again.
     */
    public void setCommonStatePager() {
        if (loadingPagerHostView() != null) {
            ViewLoading loadingPager = new ViewLoading(getContext());
            loadingPager.setBackgroundColor(getResources().getColor(R.color.gw));
            mStatePageLayout = new PageLayout.Builder(getContext()).initPage(loadingPagerHostView()).setLoading(loadingPager)
                    .setOnRetryListener(new PageLayout.OnRetryClickListener() {
                        @Override
                        public void onRetry() {
                            loadingData();
                        }
                    }).create();
        }
    }

    public Object loadingPagerHostView() {
        return null;
    }

    public void loadingData() {
    }

    /** The state pages of setCommonStatePager: loading, error (with retry), or the content itself. */
    public void showLoadingPage() {
        if (mStatePageLayout != null) {
            mStatePageLayout.showLoading();
        }
    }

    public void showErrorPage() {
        if (mStatePageLayout != null) {
            mStatePageLayout.showError();
        }
    }

    public void showContentPage() {
        if (mStatePageLayout != null) {
            mStatePageLayout.hide();
        }
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mStatePageLayout != null) {
            mStatePageLayout.hide();
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
