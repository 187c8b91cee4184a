/*
 * Base class for a screen list that wraps a RefreshController. Subclasses supply page requests
 * through requestPageIndex and may supply empty and error views. bindView inflates the
 * controller's layout into a given container, installs a vertical LinearLayoutManager, and turns
 * the controller's state changes into adding or removing the empty, error and footer views on the
 * adapter. The remaining methods pass straight through to the controller. bindView must be called
 * before them, since it creates the controller.
 */
package com.bralefen.views.refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public abstract class RefreshListWidget<T> {
    private RefreshController<T> mController;
    private SmartRefreshLayout mSmartRefreshLayout;
    private View rootView;
    private View emptyView;
    private View errorView;


    public int getDefaultRefreshLayout() {
        return mController.getDefaultRefreshLayout();
    }

    /**
     * Called for page 1 on pull-down and for the next page on load-more. The subclass should
     * answer through onGetListData or addListError.
     */
    protected abstract void requestPageIndex(int requestPageIndex);

    /**
     * The controller's init needs the inflated layout, so the views it looks up are found before
     * the layout is added to viewGroup. The empty and error views are built last, once the
     * RecyclerView exists.
     */
    public void bindView(ViewGroup viewGroup) {
        rootView = viewGroup;
        mController = new RefreshController<>();
        View refreshDefaultLayout = LayoutInflater.from(viewGroup.getContext()).inflate(getDefaultRefreshLayout(), viewGroup, false);
        mController.init(refreshDefaultLayout);
        mSmartRefreshLayout = mController.getSmartRefreshLayout();
        mController.setRefreshListener(new RefreshController.RefreshListener() {
            @Override
            public void onRequest(int requestPageIndex) {
                RefreshListWidget.this.requestPageIndex(requestPageIndex);
            }

            @Override
            public void onStateChange(int state) {
                if (state == RefreshController.STATE_EMPTY) {
                    showBaseEmpty();
                } else if (state == RefreshController.STATE_NORMAL) {
                    showBaseContent();
                } else if (state == RefreshController.STATE_ERROR) {
                    showBaseError();
                } else {
                    // Any state other than the three known values falls back to the empty display.
                    showBaseEmpty();
                }
            }
        });
        viewGroup.addView(refreshDefaultLayout);

        getRecyclerView().setLayoutManager(new LinearLayoutManager(viewGroup.getContext()));


        emptyView = setEmptyLayout(getRecyclerView());
        errorView = setErrorLayout(getRecyclerView());
    }

    /**
     * Hook for subclasses. The default returns null, which leaves the empty display with only the
     * footer hidden.
     */
    public View setEmptyLayout(ViewGroup parent) {
        return null;
    }


    public View setErrorLayout(ViewGroup parent) {
        return null;
    }

    public void setAdapter(HeaderEasyAdapter<T> adapter, boolean needShowFootView) {
        mController.setAdapter(adapter, needShowFootView);
    }

    public void setAdapter(HeaderEasyAdapter<T> adapter) {
        mController.setAdapter(adapter, true);
    }

    /**
     * Returns the view the controller found during init, which is null if the layout lacks that
     * id.
     */
    public View getEventView() {
        return getController().event_view;
    }

    public HeaderEasyAdapter<T> getMyAdapter() {
        return mController.getMyAdapter();
    }

    public void refreshComplete() {
        mController.refreshComplete();//关闭刷新
    }

    public void resolveResult() {
        mController.resolveResult();
    }

    public RecyclerView getRecyclerView() {
        return mController.getRecyclerView();
    }

    public void onGetListData(List<T> data, int requestPageIndex) {
        mController.onGetListData(data, requestPageIndex);
    }

    public void onGetListData(List<T> data, int requestPageIndex, boolean noMore) {
        mController.onGetListData(data, requestPageIndex, noMore);
    }

    public void setFooterTip(String tip) {
        getController().setFooterTip(tip);
    }

    public void addListError() {
        mController.addListError();
    }

    public RefreshController<T> getController() {
        return mController;
    }


    /**
     * The rootView check returns early before bindView, when no controller exists yet. The footer
     * is hidden, then any error view is taken off the adapter before the empty view is added.
     */
    public void showBaseEmpty() {
        if (rootView == null)
            return;
        getController().showFootView(false);
        if (errorView != null && getMyAdapter() != null) {
            getMyAdapter().removeFooterView(errorView);
        }
        if (emptyView != null && getMyAdapter() != null) {
            getMyAdapter().addEmptyView(emptyView);
        }
    }

    /**
     * Mirror of showBaseEmpty that swaps the empty view for the error view.
     */
    public void showBaseError() {
        if (rootView == null)
            return;
        getController().showFootView(false);
        if (emptyView != null && getMyAdapter() != null) {
            getMyAdapter().removeFooterView(emptyView);
        }
        if (errorView != null && getMyAdapter() != null) {
            getMyAdapter().addErrorView(errorView);
        }
    }

    /**
     * Shows the footer again only if the adapter was set up with one, and takes both the empty and
     * error views off the adapter.
     */
    public void showBaseContent() {
        if (rootView == null)
            return;
        getController().showFootView(true);
        if (emptyView != null && getMyAdapter() != null) {
            getMyAdapter().removeFooterView(emptyView);
        }
        if (errorView != null && getMyAdapter() != null) {
            getMyAdapter().removeFooterView(errorView);
        }
    }


    public void finishRefresh() {
        mController.finishRefresh();
    }

    public View getEmptyView() {
        return emptyView;
    }
}
