package com.bralefen.main.media.gallery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.views.adapter.HeaderEasyAdapter;

import java.util.List;

/**
 * A paged grid of media with a loading mark over it. Subclasses load a page and hand it to
 * setPageData; with load-more on, reaching the last row asks for the next page until one comes
 * back empty.
 */
public abstract class GalleryBaseFragment<T> extends BaseFragment {
    private RecyclerView recyclerView;
    private ProgressBar loadingView;
    private HeaderEasyAdapter<T> pageAdapter;
    private int currentPage;
    private boolean hasMore = true;

    protected abstract void loadPage(int pageNum);

    public abstract void upload();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected void initAdapter(HeaderEasyAdapter<T> adapter, boolean loadMore) {
        pageAdapter = adapter;
        recyclerView.setAdapter(adapter);
        if (loadMore) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (hasMore && dy > 0 && !view.canScrollVertically(1)) {
                        loadPage(currentPage + 1);
                    }
                }
            });
        }
    }

    /**
     * Page 1 replaces the items, a later page is appended. An empty page ends the loading.
     */
    protected void setPageData(List<T> list, int pageNum) {
        currentPage = pageNum;
        hasMore = list != null && !list.isEmpty();
        if (pageNum == 1) {
            pageAdapter.setItems(list);
        } else if (hasMore) {
            pageAdapter.addItems(list);
        }
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
