/*
 * Sets up a paged list of strings inside the shared refresh-list layout. The RefreshListWidget is
 * bound to the root view and given a vertical LinearLayoutManager and an adapter over an empty
 * list, and its page requests are routed to requestDada. A ViewLoading overlay is then added to
 * the root, and page 1 is requested once the view exists.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/serve/fragment/purchase")
public class ServePurchaseFragment extends BaseFragment {

    /**
     * Drives paging, and shows its empty or error placeholder depending on what the adapter holds.
     */
    private RefreshListWidget<String> refreshListWidget;

    private ViewLoading loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jO, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The widget is bound before the overlay is added, so the overlay becomes a later child of
        // the root than the widget's views.
        initRefreshListWidget(view);
        initLoadingView((ViewGroup) view);
        requestDada(1);
    }

    private void initLoadingView(@NonNull ViewGroup container) {
        loading = new ViewLoading(getContext());
        // The overlay is appended as the last child of the root view.
        container.addView(loading);
    }

    private void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<String>() {

            @Override
            protected void requestPageIndex(int pagIndex) {
                requestDada(pagIndex);
            }

            @Override
            public View setEmptyLayout(ViewGroup wrapContent) {
                return PlaceHolderView.createEmptyView(ServePurchaseFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup wrapContent) {
                return PlaceHolderView.createErrorView(ServePurchaseFragment.this.getContext());
            }
        };
        refreshListWidget.bindView((ViewGroup) view);
        RecyclerView contentView = refreshListWidget.getRecyclerView();
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<String> datas = new ArrayList<>();
        // This adapter is kept only in a local variable; both the RecyclerView and the widget
        // receive it.
        HeaderEasyAdapter adapter = new HeaderEasyAdapter<String>(getContext(), datas) {
            @Override
            protected ItemViewHolder getViewHolder(int i) {
                return null;
            }
        };
        adapter.setItems(datas);
        contentView.setAdapter(adapter);
        refreshListWidget.setAdapter(adapter);
    }

    private void requestDada(int pageIndex) {

    }
}
